// Stand-in for Firebase Remote Config, because it is served by no registry here and its server
// can't be reached: a fetch activates nothing new, so every value is the app's XML default.
package com.google.firebase.remoteconfig

import androidx.annotation.XmlRes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.synerex.cpgoody.GoodyApplication
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig {

    private val defaults = HashMap<String, String>()

    // With no server to fetch from, the fetch interval has nothing to pace.
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /**
     * Reads a <defaultsMap> of <entry><key/><value/></entry> from the XML resource [resourceId].
     */
    fun setDefaultsAsync(@XmlRes resourceId: Int): Task<Void> {
        val parser = GoodyApplication.context.resources.getXml(resourceId)
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "key" -> key = parser.nextText()
                "value" -> key?.let { defaults[it] = parser.nextText() }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    /** Completes with false: no fetched values were activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""
}

class FirebaseRemoteConfigSettings {
    var minimumFetchIntervalInSeconds: Long = 0
}
