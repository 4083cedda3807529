/*
 * Turns a FireBaseNotiModel into a shown notification. sendNotification builds a PendingIntent to
 * MainActivity that carries the model. On Android O and later it registers the low-importance
 * channel first. It then posts a notification with the model's title and body and the default
 * notification sound.
 */
package com.synerex.cpgoody.utility

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import java.util.Random

private const val ADMIN_CHANNEL_ID: String = "Android4Dev"

/**
 * Notification channels exist only from Android O on, so the only caller runs this behind an SDK
 * check.
 */
private fun NotificationManager.setupNotificationChannels() {
    val adminChannelName = "notifications_admin_channel_name"
    val adminChannelDescription = "notifications_admin_channel_description"

    val adminChannel =
        NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_LOW)
    adminChannel.description = adminChannelDescription
    adminChannel.enableLights(true)
    adminChannel.lightColor = Color.RED
    adminChannel.enableVibration(true)
    createNotificationChannel(adminChannel)
}

/**
 * Tapping the notification opens MainActivity with the model under KEY_NOTIFICATION_DATA.
 */
fun NotificationManager.sendNotification(messageBody: FireBaseNotiModel, applicationContext: Context) {
    val notificationIntent = Intent(applicationContext, MainActivity::class.java)
    notificationIntent.putExtra("KEY_NOTIFICATION_DATA", messageBody)
    // With CLEAR_TOP, a MainActivity already in the task has the activities above it closed.
    notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    // The random ID lies in 0 until 60000 and serves as both the notify ID and the request code.
    val notificationId = Random().nextInt(60000)
    // Each notification's request code is its ID, so each keeps its own PendingIntent and model.
    val pendingIntent = PendingIntent.getActivity(applicationContext, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        setupNotificationChannels()
    }
    val defaultSoundUri =
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    // Below Android O the channel ID is ignored; setAutoCancel removes the notification once it is
    // tapped.
    val notificationBuilder = NotificationCompat.Builder(applicationContext, ADMIN_CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(messageBody.title)
        .setContentText(messageBody.body)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent)
    notify(notificationId, notificationBuilder.build())
}
