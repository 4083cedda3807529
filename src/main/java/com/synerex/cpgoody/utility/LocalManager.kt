package com.synerex.cpgoody.utility

import android.app.Activity
import android.content.Context
import com.synerex.cpgoody.GoodyApplication

/**
 * The app language ("en" or "th") is kept under AppPreferences' language key and applied to a
 * context's resources through ContextWrapper.
 */
class LocalManager private constructor() {

    companion object {
        private val localManager by lazy { LocalManager() }

        fun getInstance(): LocalManager = localManager

        fun getCurrentLanguage(): String = GoodyApplication.context.getAppPreferences().getLanguageKey()

        @get:JvmName("currentLanguage")
        val currentLang: String
            get() = getCurrentLanguage()

        fun getCurrentLang(): String = getCurrentLanguage()

        fun isThaiLang(): Boolean = getCurrentLanguage() == "th"
    }

    fun initialLanguage() {
        applyLanguage(GoodyApplication.context, getCurrentLanguage())
    }

    /**
     * Stores the language, applies it and recreates the activity so its views pick it up.
     */
    fun setLanguage(activity: Activity, language: String) {
        activity.getAppPreferences().setLanguageKey(language)
        applyLanguage(GoodyApplication.context, language)
        applyLanguage(activity, language)
        activity.recreate()
    }

    @Suppress("DEPRECATION")
    private fun applyLanguage(context: Context, language: String) {
        val configuration = ContextWrapper(context).wrapConfiguration(language).resources.configuration
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
