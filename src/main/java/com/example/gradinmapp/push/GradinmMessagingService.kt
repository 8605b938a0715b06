/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local notifications. A new token
 * goes to PushRegistrar, which stores it and uploads it. Each incoming message becomes a
 * high-priority notification on PushRegistrar's channel. Messages whose data field tipo is
 * app_update open MainActivity with a check_update extra, and all others open
 * NotificacionesActivity.
 */
package com.example.gradinmapp.push

import android.app.PendingIntent
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.example.gradinmapp.R
import com.example.gradinmapp.ui.main.MainActivity
import com.example.gradinmapp.ui.notificaciones.NotificacionesActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class GradinmMessagingService : FirebaseMessagingService() {

    /**
     * Firebase calls this whenever the device token is issued or rotated, and the token is stored
     * before any send so it survives a missing session.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PushRegistrar.cacheAndSend(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // The notification payload wins over data keys, so a data-only message without a title key
        // gets the fixed title Gradinm.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "Gradinm"
        // The body key is tried before cuerpo, and the empty string is the last fallback, so the
        // text is never null.
        val body = message.notification?.body
            ?: message.data["body"]
            ?: message.data["cuerpo"]
            ?: ""
        val tipo = message.data["tipo"].orEmpty()
        Log.d("GradinmFCM", "msg tipo=$tipo $title: $body")
        showLocalNotification(title, body, esUpdate = tipo == "app_update")
    }

    private fun showLocalNotification(title: String, body: String, esUpdate: Boolean) {
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown, so the channel is ensured first.
        PushRegistrar.ensureChannel(this)
        val intent = if (esUpdate) {
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("check_update", true)
            }
        } else {
            Intent(this, NotificacionesActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
        // FLAG_IMMUTABLE is required from Android 12. With request code 0 and FLAG_UPDATE_CURRENT,
        // notifications aimed at the same activity share one PendingIntent whose extras are
        // overwritten.
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pending = PendingIntent.getActivity(this, 0, intent, pendingFlags)

        val notif = NotificationCompat.Builder(this, PushRegistrar.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()

        // The id is the current millisecond count reduced below Int.MAX_VALUE, so toInt cannot
        // overflow, and successive messages usually get distinct ids instead of replacing each
        // other.
        try {
            NotificationManagerCompat.from(this).notify(
                (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
                notif,
            )
        } catch (se: SecurityException) {
            // Posting throws when notification permission is denied, and the message is then only
            // logged rather than crashing the service.
            Log.w("GradinmFCM", "Sin permiso notificaciones: ${se.message}")
        }
    }
}
