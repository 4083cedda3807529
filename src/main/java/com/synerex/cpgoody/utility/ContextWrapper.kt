/*
 * Builds a context whose resources use a given language and night mode. wrapConfiguration copies
 * the base configuration, changes the locale and uiMode on the copy, and returns a ContextWrapper
 * around createConfigurationContext. As side effects, it also sets the process-wide default
 * Locale, LocaleList and AppCompat night mode.
 */
package com.synerex.cpgoody.utility

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList

import androidx.appcompat.app.AppCompatDelegate

import com.ralvoro.android.core.util.Logger

import java.util.Locale

class ContextWrapper(private val base: Context?) {

    fun wrapConfiguration(language: String?, nightMode: Int? = null): android.content.ContextWrapper {
        // With no base, or with neither setting given, the base is wrapped unchanged. A blank
        // language with no nightMode still passes this check and yields a context built from an
        // unchanged copy.
        if (this.base == null || language == null && nightMode == null) return android.content.ContextWrapper(this.base)

        val config = this.base.resources.configuration
        val configurationContext: Context
        // Copying leaves the base context's own configuration object unmodified.
        val sysConfig = Configuration(config)
        if (!language.isNullOrBlank()) {
            val locale = Locale(language)
            sysConfig.setLocale(locale)
            Locale.setDefault(locale)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList(*arrayOf(locale))
                LocaleList.setDefault(localeList)
                sysConfig.setLocales(localeList)
            }

            Logger.debug("ContextWrapper", "Set Language to: $language")
        }

        if (nightMode != null) {
            AppCompatDelegate.setDefaultNightMode(nightMode)
            // Only YES and NO rewrite uiMode's night bits; FOLLOW_SYSTEM and other values keep the
            // current one.
            sysConfig.uiMode = when (nightMode) {
                // For example, uiMode 0x11 has its night bits cleared to 0x01, and ORing in 0x20
                // gives 0x21.
                AppCompatDelegate.MODE_NIGHT_YES -> (sysConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
                AppCompatDelegate.MODE_NIGHT_NO -> (sysConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_NO
                else -> sysConfig.uiMode
            }

            Logger.debug("ContextWrapper", "Set Ui Mode: ${sysConfig.uiMode}")
        }

        configurationContext = this.base.createConfigurationContext(sysConfig)

        return android.content.ContextWrapper(configurationContext)
    }
}
