/*
 * Sets the window's status bar color and icon tint from an activity or a fragment. Adding
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clearing FLAG_TRANSLUCENT_STATUS is what lets
 * statusBarColor take effect. The fragment version only forwards to the activity one.
 */
package com.synerex.cpgoody.common

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.synerex.cpgoody.R

fun Activity.setStatusBarColor(
        @ColorInt color: Int = Color.TRANSPARENT,
        isLightStatusBar: Boolean = false
) {
    window.run {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        statusBarColor = color

        val flags = if (color == Color.TRANSPARENT) {// draw the layout behind the status bar
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            // Opaque colors keep the layout below the status bar.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        // This assignment replaces every system UI flag set earlier, not only the layout ones.
        decorView.systemUiVisibility = flags

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only work for android 6.0 up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For example, TRANSPARENT with isLightStatusBar true on API 23+ ends as LAYOUT_STABLE
            // | LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR.
            if (isLightStatusBar) {
                // black item/icon
                decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (!isLightStatusBar) {
                // white item/icon
                decorView.systemUiVisibility = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        // On API 22 and below the passed color is overwritten with R.color.colorPrimary. A
        // transparent request there yields an opaque bar while the fullscreen layout flag stays
        // set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.statusBarColor = ContextCompat.getColor(application, R.color.colorPrimary)
        }
    }
}
fun Fragment.setStatusBarColor(color: Int = Color.TRANSPARENT, isLightStatusBar: Boolean = false) {
    // the activity may be null when the fragment is not attached
    activity?.setStatusBarColor(color, isLightStatusBar)
}
