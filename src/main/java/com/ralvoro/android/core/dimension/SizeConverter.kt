/*
 * Extension functions convert between dp and pixels using the display density from a Context or a
 * View's resources. Every variant returns zero for zero or negative input.
 */
package com.ralvoro.android.core.dimension

import android.content.Context
import android.util.TypedValue
import android.view.View

fun Int.dpToPx(context: Context): Int {
    if (this <= 0) return 0
    // The Int result is truncated toward zero: 3 dp at density 1.5 gives 4.5 px, which is returned
    // as 4.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}


fun Float.dpToPx(context: Context): Float {
    if (this <= 0) return 0f
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        context.resources.displayMetrics
    )
}

fun View.dpToPx(dp: Int): Int = dpToPx(dp.toFloat()).toInt()
fun View.dpToPx(dp: Float):Float {
    if (dp <= 0) return 0f
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics)
}

fun Int.pxToDp(context: Context): Int {
    if (this <= 0) return 0
    // Dividing an Int by the Float density gives a Float, which is then truncated: 5 px at density
    // 2.0 gives 2.5, returned as 2.
    return (this / context.resources.displayMetrics.density).toInt()
}

fun Float.pxToDp(context: Context): Float {
    if (this <= 0) return 0f
    return this / context.resources.displayMetrics.density
}

fun View.pxToDp(px: Int): Int {
    return pxToDp(px.toFloat()).toInt()
}
fun View.pxToDp(px: Float): Float {
    if (px <= 0) return 0f
    return px / this.resources.displayMetrics.density
}
