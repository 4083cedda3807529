/*
 * Keeps app settings in the private SharedPreferences file returned by getAppPreferences:
 * language, night mode, a Firebase token and a history refresh flag. Each value has a getter with
 * a default and a setter that commits through apply. apply updates the in-memory values at once
 * and writes to disk in the background. The wrapper functions and properties give Java callers
 * other names for the same calls.
 */
package com.synerex.cpgoody.utility

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

fun Context.getAppPreferences(): SharedPreferences {
    return this.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
}

/**
 * The JvmName keeps this wrapper from clashing on the JVM with the extension above, which compiles
 * to the same static signature; the other JvmName wrappers here exist for the same reason.
 */
@JvmName("getAppPreferencesOf")
fun getAppPreferences(context: Context) = context.getAppPreferences()

fun SharedPreferences.getLanguageKey(): String {
    return this.getString("language", "en") ?: "en"
}

fun SharedPreferences.setLanguageKey(key: String) {
    val editor = this.edit()
    editor.putString("language", key)
    editor.apply()
}

fun SharedPreferences.getNightMode(): Int {
    return this.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
}

fun SharedPreferences.setNightMode(nightMode: Int) {
    val editor = this.edit()
    editor.putInt("nightMode", nightMode)
    editor.apply()
}

@JvmName("getNightModeOf")
fun getNightMode(preferences: SharedPreferences) = preferences.getNightMode()

@JvmName("setNightModeOf")
fun setNightMode(preferences: SharedPreferences, nightMode: Int) = preferences.setNightMode(nightMode)

fun SharedPreferences.isNightMode(config: Configuration): Boolean {
    val nightMode = this.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    // YES gives true, and FOLLOW_SYSTEM checks the night bits of the configuration. For example,
    // uiMode 0x21 masked with 0x30 gives 0x20, which is UI_MODE_NIGHT_YES. NO and any other stored
    // value give false.
    return nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

fun SharedPreferences.getFirebaseToken(): String {
    return this.getString("firebaseToken", "") ?: ""
}

fun SharedPreferences.setFirebaseToken(firebaseToken: String) {
    val editor = this.edit()
    editor.putString("firebaseToken", firebaseToken)
    editor.apply()
}

@JvmName("setFirebaseTokenOf")
fun setFirebaseToken(preferences: SharedPreferences, firebaseToken: String) = preferences.setFirebaseToken(firebaseToken)

/**
 * The accessor JvmNames stop the getter and setter from compiling to the same names as the
 * getFirebaseToken and setFirebaseToken extensions.
 */
var SharedPreferences.firebaseToken: String
    @JvmName("firebaseTokenValue") get() = getFirebaseToken()
    @JvmName("assignFirebaseToken") set(value) = setFirebaseToken(value)

fun SharedPreferences.getRefreshMonthHistory(): Boolean {
    return this.getBoolean("refreshHistory", false)
}

fun SharedPreferences.setRefreshMonthHistory(isRefresh: Boolean) {
    val editor = this.edit()
    editor.putBoolean("refreshHistory", isRefresh)
    editor.apply()
}

var SharedPreferences.refreshMonthHistory: Boolean
    @JvmName("refreshMonthHistoryValue") get() = getRefreshMonthHistory()
    @JvmName("assignRefreshMonthHistory") set(value) = setRefreshMonthHistory(value)
