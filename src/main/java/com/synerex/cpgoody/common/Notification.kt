/*
 * Wraps NotificationManager to cancel every notification the app has posted, or to check whether
 * one with a given id is showing.
 */
package com.synerex.cpgoody.common

import android.app.NotificationManager
import android.content.Context
import android.os.Build

fun Context.clearNotifications() {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
}

fun Context.isNotificationActive(notificationId: Int): Boolean {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // activeNotifications is available only from API 23, so older devices always report false. A
    // match needs both this package name and the id; tags are not checked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val activeNotifications = notificationManager.activeNotifications
        return activeNotifications.any { it.packageName == "com.synerex.cpgoody" && it.id == notificationId }
    }
    return false
}

@JvmName("clearNotificationsOf")
fun clearNotifications(context: Context) = context.clearNotifications()

@JvmName("isNotificationActiveOf")
fun isNotificationActive(context: Context?, notificationId: Int) = context?.isNotificationActive(notificationId) == true
