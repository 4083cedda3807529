/*
 * Receives push messages, turns their title and body into a FireBaseNotiModel and posts them
 * through the NotificationManager extension sendNotification. onMessageReceived reads the
 * notification payload. handleIntent reads the raw intent extras and first clears every
 * notification this app is showing. Both paths can post. The broadcaster and isForeground fields
 * are set in onCreate and cleared in onDestroy, so a "refreshNews" local broadcast goes out only
 * while this service instance is alive. onNewToken stores each new push token in preferences and,
 * when a stored access token exists, also sends it to the server.
 */
package com.synerex.cpgoody.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralvoro.android.core.util.Logger
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.config.NEWS_NOTIFICATION_ID
import com.synerex.cpgoody.config.REQ_CODE_NEWS_NOTIFICATION
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.feature.firebase.FirebaseRepository
import com.synerex.cpgoody.feature.firebase.FirebaseService
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.sendNotification
import com.synerex.cpgoody.utility.setFirebaseToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FireBaseMessagingService () : FirebaseMessagingService() {

    private val TAG = "MyFirebaseToken"
    /**
     * Assigned in onCreate, which Android runs before any intent reaches handleIntent, where this
     * field is read.
     */
    private lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Read only to pick the wording of a log line in onMessageReceived.
        isForeground = true
        broadcaster = LocalBroadcastManager.getInstance(this);

        Logger.debug("FireBasService", "Initial broadcaster");
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, the safe-call broadcasts in this class do nothing.
        broadcaster = null

        isForeground = false
        Logger.debug("FireBasService", "Clear broadcaster");
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)

        Logger.debug("FireBasService onMessageSent", msgId);
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Logger.debug("FireBasService data", "Notification Channel Id: ${remoteMessage.data}");

        Logger.debug("FireBasService", "onMessageReceived in ${if (isForeground) "Foreground" else "Background"}");

        Logger.debug("FireBasService", "Priority:${remoteMessage.priority}, Type: ${remoteMessage.messageType}, Id: ${remoteMessage.messageId}");

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Logger.debug("FireBasService", "Notification Channel Id: ${it.channelId}");

            Logger.debug("FireBasService", "Notification Title: ${it.title}");

            Logger.debug("FireBasService", "Notification Bodyยน: ${it.body}");

        } ?: run {
            // A message with no notification payload returns here, so it posts nothing and sends
            // no refresh broadcast from this method.
            return
        }

        // Either field may be null when the payload omits it.
        val msg = FireBaseNotiModel(
            title = remoteMessage.notification?.title,
            body = remoteMessage.notification?.body
        )
        // The notification is posted before the refresh broadcast, which only reaches receivers
        // while broadcaster is non-null.
        sendNotification(msg)
        // Open feeds reload at once.
        broadcaster?.sendBroadcast(Intent("refreshNews").putExtra("refreshNews", true))
    }

    override fun onNewToken(firebaseToken: String) {
        super.onNewToken(firebaseToken)

        Logger.warning("FireBasService", "Have new firebase token");

        val appPref = getAppPreferences(this@FireBaseMessagingService)

        // The stored token is read synchronously on the thread that delivered the callback.
        val token = AppDatabase.getInstance(this).tokenDao().getToken()
        val accessToken = token?.accessToken

        // Only a logged-in user has a token to update on the server
        if (!accessToken.isNullOrBlank()) {
            // The launched job is not kept, so nothing here waits on its result or reacts to a
            // failed update.
            CoroutineScope(Dispatchers.IO).launch {
                val firebaseRepository = FirebaseRepository(
                    ApiService().provideService(FirebaseService::class.java)
                )
                // The header joins type and value with a space, e.g. tokenType "Bearer" and
                // accessToken "abc" give "Bearer abc".
                firebaseRepository.updateFirebaseToken("${token?.tokenType} $accessToken", firebaseToken)
            }
        }

        // The token is saved locally whether or not a user is logged in.
        setFirebaseToken(appPref, firebaseToken)
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNewsNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        intent.putExtra("refreshNews", true)

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, REQ_CODE_NEWS_NOTIFICATION, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = "news"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) R.drawable.ic_notification else R.mipmap.ic_notification)
            .setContentTitle(getString(R.string.news))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "News",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel whose id already exists does not make a second channel, so this
            // can run for every notification.
            notificationManager.createNotificationChannel(channel)
        }

        // A fixed id means a newer news notification replaces the one already shown.
        notificationManager.notify(NEWS_NOTIFICATION_ID, notificationBuilder.build())

        broadcaster?.sendBroadcast(
            Intent("refreshNews").apply {
                this.putExtra("refreshNews", true)
            }
        )
    }

    override fun onSendError(msgId: String, error: Exception) {
        // Send failures are only logged, with the message id and error separated by a tab.
        Log.e("onSendError", "$msgId\t$error")
    }

    override fun handleIntent(intent: Intent) {
        // Runs before the superclass handles the intent, so notifications already shown are gone
        // before any new one is posted.
        notificationManager.cancelAll();
        super.handleIntent(intent);

        // The !! throws if the intent has no extras bundle.
        Log.e("handleIntent", intent.extras!!.keySet().toString())
        Log.e("handleIntent flags", intent.flags.toString())
        Log.e("handleIntent type", "${intent.type}")

        // Intents whose flags equal zero stop after super.handleIntent has already processed them,
        // so only the key logging and the extra notification below are skipped.
        if (intent.flags.equals(0)) return
        for (key in intent.extras!!.keySet()) {
            val value = intent.extras!!.get(key)
            Log.e(TAG, "Key: $key Value: $value")
        }

        // Only a message that carries a "title" or "body" extra posts its own notification; a
        // missing one becomes a null field in the model.
        val title: String? = intent.extras!!.getString("title")
        val message: String? = intent.extras!!.getString("body")

        val msg = FireBaseNotiModel(
            title = title,
            body = message
        )
        // When both extras are missing, no notification is posted.
        if (title != null || message != null) sendNotification(msg)
    }

    private var broadcaster: LocalBroadcastManager? = null
    private var isForeground = false

    /**
     * Resolves the manager through the application context and passes the model to the extension
     * function, which builds and shows the notification.
     */
    private fun sendNotification(messageBody: FireBaseNotiModel) {

        val notificationManager = ContextCompat.getSystemService(
            applicationContext,
            NotificationManager::class.java
        ) as NotificationManager

        notificationManager.sendNotification(messageBody, applicationContext)

    }
}
