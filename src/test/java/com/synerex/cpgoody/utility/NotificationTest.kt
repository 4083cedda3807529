/*
 * Posts two notifications that share a title but carry different bodies, then uses Robolectric's
 * shadows to check that each posted notification's content intent holds the FireBaseNotiModel
 * whose body matches that notification's own text.
 */
package com.synerex.cpgoody.utility

import android.app.Notification
import android.app.NotificationManager
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Test
    fun eachNotificationOpensItsOwnMessage() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(NotificationManager::class.java)
        listOf("older", "newer").forEach { manager.sendNotification(FireBaseNotiModel(title = "News", body = it), context) }
        // Keys each notification's shown text to the body its intent would open; if both intents
        // carried the same extras, both values would be equal and the assertion below fails.
        val opened = shadowOf(manager).allNotifications.associate {
            it.extras.getString(Notification.EXTRA_TEXT) to shadowOf(it.contentIntent).savedIntent.getParcelableExtra<FireBaseNotiModel>("KEY_NOTIFICATION_DATA")!!.body
        }
        assertEquals(mapOf("older" to "older", "newer" to "newer"), opened)
    }
}
