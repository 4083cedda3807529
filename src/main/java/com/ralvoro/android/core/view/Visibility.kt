package com.ralvoro.android.core.view

import android.view.View

/**
 * Kept out of View.kt, where its setter would clash with View.setVisible on the JVM.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)
