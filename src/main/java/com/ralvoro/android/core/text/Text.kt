package com.ralvoro.android.core.text

import android.util.Patterns
import org.json.JSONObject

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * True when the text is a JSON object.
 */
fun String.isJsonFormat(): Boolean = try {
    JSONObject(this)
    true
} catch (tr: Throwable) {
    false
}

/**
 * Null or unparsable text gives 0.
 */
fun String?.toIntOrZero(): Int = this?.trim()?.toIntOrNull() ?: 0

fun String?.toFloatOrZero(): Float = this?.trim()?.toFloatOrNull() ?: 0f

fun String?.toDoubleOrZero(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0
