/*
 * Helpers for inflating layouts, switching view visibility, running code after layout and naming
 * layout param sizes. Each @JvmName top-level function wraps the matching extension so that Java
 * callers get a plain static function with a distinct name.
 */
package com.ralvoro.android.core.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes

/**
 * With the default false, the parent only supplies layout params and the inflated view is returned
 * unattached.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/**
 * False hides with GONE, so the view gives up its space; use inVisible to keep the space.
 */
fun View.setVisible(isVisible: Boolean) {
    this.visibility = if (isVisible)  View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

fun View.gone() {
    visibility = View.GONE
}

@JvmName("goneOf")
fun gone(view: View) = view.gone()

fun View.inVisible() {
    visibility = View.INVISIBLE
}

/**
 * With singleEvent false the listener is never removed and the block runs on every global layout
 * pass.
 */
inline fun View.onGlobalLayout(singleEvent: Boolean = true, crossinline block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            // Detach after the first layout pass when only one event is wanted
            if (singleEvent) viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

/**
 * The receiver is unused; the same constant comes back for any view.
 */
fun View.matchParent(): Int = ViewGroup.LayoutParams.MATCH_PARENT

@JvmName("matchParentOf")
fun matchParent(view: View): Int = view.matchParent()

fun View.warpContent(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

@JvmName("warpContentOf")
fun warpContent(view: View): Int = view.warpContent()
