/*
 * Extension properties that report display size, density and configuration flags for an Activity,
 * a Context or a Fragment. The "screen" values ask the window manager's default display for its
 * real metrics, while the "app" values read the metrics held by the receiver's resources. Dp
 * values divide pixels by density and truncate. Fragment screen values go through the host
 * activity, and the other Fragment values read the fragment's own resources.
 */
package com.ralvoro.android.core.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment

/**
 * Each getter fills a fresh DisplayMetrics from getRealMetrics, so the size is the whole default
 * display and is not reduced by system bars.
 */
val Activity.screenWidthPx: Int get() {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

val Activity.screenHeightPx: Int get() {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * Dp comes from dividing real pixels by the resources density and truncating, e.g. 1080 px at
 * density 2.625 gives 411.43, which becomes 411.
 */
val Activity.screenWidthDp: Int get() {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    return (displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
}

val Activity.screenHeightDp: Int get() {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    return (displayMetrics.heightPixels / resources.displayMetrics.density).toInt()
}

/**
 * These read resources.displayMetrics instead of the display, so they can be smaller than the
 * matching screen values.
 */
val Context.appWidthPx: Int get() {
    return resources.displayMetrics.widthPixels
}

val Context.appHeightPx: Int get() {
    return resources.displayMetrics.heightPixels
}

val Context.appWidthDp: Int get() {
    return (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
}

val Context.appHeightDp: Int get() {
    return (resources.displayMetrics.heightPixels / resources.displayMetrics.density).toInt()
}

val Context.density: Float get() {
    return resources.displayMetrics.density
}

val Context.densityDpi: Int get() {
    return resources.displayMetrics.densityDpi
}

val Context.smallestScreenWidthDp: Int get() {
    return resources.configuration.smallestScreenWidthDp
}

/**
 * Masking keeps only the screen size bucket, so both large and xlarge layouts count as a tablet.
 */
val Context.isTablet: Boolean get() {
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * This and isLandscapeMode can both be false when the orientation is undefined.
 */
val Context.isPortraitMode: Boolean get() {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

val Context.isLandscapeMode: Boolean get() {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * Returns 0 when the fragment has no activity, so a caller cannot tell a detached fragment from a
 * zero-sized display.
 */
val Fragment.screenWidthPx: Int get() {
    return activity?.screenWidthPx ?: 0
}

val Fragment.screenHeightPx: Int get() {
    return activity?.screenHeightPx ?: 0
}

val Fragment.screenWidthDp: Int get() {
    return activity?.screenWidthDp ?: 0
}

val Fragment.screenHeightDp: Int get() {
    return activity?.screenHeightDp ?: 0
}

/**
 * Unlike the screen values, these do not go through the activity and have no 0 fallback.
 */
val Fragment.appWidthPx: Int get() {
    return resources.displayMetrics.widthPixels
}

val Fragment.appHeightPx: Int get() {
    return resources.displayMetrics.heightPixels
}

val Fragment.appWidthDp: Int get() {
    return (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
}

val Fragment.appHeightDp: Int get() {
    return (resources.displayMetrics.heightPixels / resources.displayMetrics.density).toInt()
}

val Fragment.density: Float get() {
    return resources.displayMetrics.density
}

val Fragment.densityDpi: Int get() {
    return resources.displayMetrics.densityDpi
}

val Fragment.smallestScreenWidthDp: Int get() {
    return resources.configuration.smallestScreenWidthDp
}

val Fragment.isTablet: Boolean get() {
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

val Fragment.isPortraitMode: Boolean get() {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

val Fragment.isLandscapeMode: Boolean get() {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
