/*
 * Reads EditText text as a String in three call styles, and applies a style resource as text
 * appearance through TextViewCompat.
 */
package com.ralvoro.android.core.view

import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

val EditText.content: String get() = text.toString()

fun EditText.content(): String = text.toString()

/**
 * Renamed on the JVM, because the extension above compiles to the same static signature.
 */
@JvmName("contentOf")
fun content(editText: EditText): String = editText.content()

/**
 * Applies the style as text appearance.
 */
fun TextView.setStyle(@StyleRes styleId: Int) {
    TextViewCompat.setTextAppearance(this, styleId)
}

@JvmName("setStyleOf")
fun setStyle(view: TextView, @StyleRes styleId: Int) = view.setStyle(styleId)
