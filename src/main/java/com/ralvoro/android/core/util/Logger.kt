/*
 * A single switch governs every level: each method checks the shared isLogging flag before it
 * forwards tag and message to the matching Log call.
 */
package com.ralvoro.android.core.util

import android.util.Log

/**
 * Writes to android.util.Log while logging is enabled (the default).
 */
object Logger {

    private var isLogging = true

    /**
     * Calls made while logging is disabled are dropped, not kept, so enabling it again does not
     * replay them.
     */
    fun setLogging(enabled: Boolean) {
        isLogging = enabled
    }

    fun verbose(tag: String, message: String) {
        if (isLogging) Log.v(tag, message)
    }

    fun debug(tag: String, message: String) {
        if (isLogging) Log.d(tag, message)
    }

    fun info(tag: String, message: String) {
        if (isLogging) Log.i(tag, message)
    }

    fun warning(tag: String, message: String) {
        if (isLogging) Log.w(tag, message)
    }

    fun error(tag: String, message: String) {
        if (isLogging) Log.e(tag, message)
    }
}
