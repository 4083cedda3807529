/*
 * Shows short toasts from a context or a fragment; the fragment forms go through the fragment's
 * context.
 */
package com.ralvoro.android.core.view

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * Does nothing while the fragment is not attached.
 */
fun Fragment.showToast(@StringRes resId: Int) {
    context?.showToast(resId)
}

/**
 * Takes ready text instead of a resource; like the resource form, it shows nothing when the
 * fragment has no context.
 */
fun Fragment.showToast(message: String) {
    context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
}
