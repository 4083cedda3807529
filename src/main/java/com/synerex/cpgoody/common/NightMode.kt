/*
 * Stores a chosen AppCompat night mode in the app preferences and reads it back as a concrete on
 * or off value.
 */
package com.synerex.cpgoody.common

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.getNightMode
import com.synerex.cpgoody.utility.setNightMode

fun AppCompatActivity.setCurrentNightMode(nightMode: Int) {
    setNightMode(getAppPreferences(this), nightMode)
    // The preference is written before recreate() so that the rebuilt activity can read the new
    // value.
    recreate()
}

/**
 * Only MODE_NIGHT_YES or MODE_NIGHT_NO is returned. Follow-system is resolved from the night bits
 * of the current configuration, and any other stored value, such as auto-battery, falls back to
 * NO.
 */
fun AppCompatActivity.getCurrentNightMode(): Int = getNightMode(getAppPreferences(this)).let {
    when (it) {
        AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.MODE_NIGHT_YES
        AppCompatDelegate.MODE_NIGHT_NO -> AppCompatDelegate.MODE_NIGHT_NO
        else -> when (it) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO
                }
            }
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
    }
}

@JvmName("setCurrentNightModeOf")
fun setCurrentNightMode(activity: AppCompatActivity, nightMode: Int) = activity.setCurrentNightMode(nightMode)
