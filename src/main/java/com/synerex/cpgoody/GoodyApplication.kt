package com.synerex.cpgoody

import android.app.Application
import android.content.Context
import com.synerex.cpgoody.helper.GoodyFirebaseRemoteConfig

class GoodyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // A process started for the push service shows no screen, and still needs the base URL.
        GoodyFirebaseRemoteConfig.instance.start {}
    }
}
