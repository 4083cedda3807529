/*
 * Tint a drawable with SRC_ATOP, using BlendModeColorFilter from API 29 and the older PorterDuff
 * overload below that.
 */
package com.synerex.cpgoody.common

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorInt

fun Drawable.setColorFilter(@ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        colorFilter = BlendModeColorFilter(
            color,
            BlendMode.SRC_ATOP
        )
    else
        setColorFilter(
            color,
            PorterDuff.Mode.SRC_ATOP
        )
}

/**
 * It needs its own JVM name because it shares the extension's JVM signature.
 */
@JvmName("setColorFilterOf")
fun setColorFilter(drawable: Drawable, @ColorInt color: Int) = drawable.setColorFilter(color)
