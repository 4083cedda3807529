package com.synerex.cpgoody.helper

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.remote.ApiUrl

class GoodyFirebaseRemoteConfig {

    fun start(onComplete: () -> Unit) {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // 600 seconds: a fetch within ten minutes of the last one is answered from the local
            // cache.
            minimumFetchIntervalInSeconds = 600
        })
        remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config)
        // Until the fetch completes, the base URL is the default, so no service is built without one.
        ApiUrl.baseUrl = remoteConfig.getString("PRODUCTION_URL")
        // Runs on success or failure; on failure getString returns previously activated values or
        // the XML defaults, so onComplete always follows setBaseUrl.
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            val url: String = remoteConfig.getString("PRODUCTION_URL")
            val testUrl: String = remoteConfig.getString("TEST_URL")
            ApiUrl.baseUrl = url
            onComplete.invoke()
        }
    }

    companion object {

        private var cached: GoodyFirebaseRemoteConfig? = null
        val instance: GoodyFirebaseRemoteConfig
            get() = cached ?: GoodyFirebaseRemoteConfig()
    }
}
