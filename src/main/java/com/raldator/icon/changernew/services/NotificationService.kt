/*
 * Receives Firebase Cloud Messaging callbacks and turns messages that carry a notification payload
 * into a system notification. onMessageReceived hands that payload to sendNotification.
 * sendNotification builds an intent with the Constant.NOTIFICATIONS action and wraps it in a
 * PendingIntent. It then posts the notification through NotificationManager, creating a channel
 * named after the package first on Android O and newer. onNewToken logs the refresh and passes the
 * token to sendRegistrationToServer.
 */
package com.raldator.icon.changernew.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.logInstance

class NotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages carry no notification payload
        message.notification?.let { sendNotification(it) }
    }

    @SuppressLint("ResourceAsColor")
    private fun sendNotification(messageBody: RemoteMessage.Notification) {
        val intent = Intent()
        intent.action = Constant.NOTIFICATIONS
        // The boolean extra, keyed by this class's canonical name, marks the launch as coming from
        // a notification.
        intent.putExtra(NotificationService::class.java.canonicalName, true)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each message
        // overwrites its extras.
        val pendingIntent = PendingIntent.getActivity(
            this, 0/* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The package name serves as the channel id, so the builder and the channel created below
        // match.
        val channelId: String = applicationContext.packageName
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(this, R.color.pink_2))
                .setContentTitle(if (messageBody.title.isNullOrEmpty()) "New Message" else messageBody.title)
                .setContentText(messageBody.body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setNumber(1)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Re-creating one with the same id on each message leaves
        // its existing importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "User Setting",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        logInstance.e("Refreshed token")
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        logInstance.d("sendRegistrationTokenToServer()")
    }
}
