/*
 * Keeps the device's push token registered with the backend and owns the notification channel used
 * by the messaging service. A token from Firebase is first written to private shared preferences,
 * then posted with the session JWT on a background thread. Without a session, the token only stays
 * stored. flushPending resends that stored token, or asks Firebase for the current one when none
 * is stored, so callers can invoke it once a session exists.
 */
package com.example.gradinmapp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.SessionStore
import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject

object PushRegistrar {
    /**
     * The messaging service's builder uses this same id, and changing it makes ensureChannel
     * create a fresh channel with default settings.
     */
    const val CHANNEL_ID = "gradinm_avisos"
    const val TOPIC_UPDATES = "gradinm_updates"
    private const val PREFS = "gradinm_push"
    private const val KEY_PENDING = "pending_token"
    fun ensureChannel(ctx: Context) {
        // Notification channels exist only from API 26, so older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left untouched, so changes the user made to its importance or
        // vibration are kept.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val ch = NotificationChannel(
            CHANNEL_ID,
            "Avisos Gradinm",
            NotificationManager.IMPORTANCE_HIGH,
        )
        ch.description = "Solicitudes, tardanzas y avisos del edificio"
        ch.enableVibration(true)
        nm.createNotificationChannel(ch)
    }

    /**
     * Storing first means the token is kept even if the send below is skipped or fails, which lets
     * flushPending retry it.
     */
    fun cacheAndSend(ctx: Context, token: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PENDING, token)
            .apply()
        sendToken(ctx, token)
    }

    fun flushPending(ctx: Context) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val pending = prefs.getString(KEY_PENDING, null)
        // A stored token takes precedence and Firebase is not queried, while a null or blank value
        // falls through to fetching a new one.
        if (!pending.isNullOrBlank()) {
            sendToken(ctx, pending)
            return
        }
        // getInstance throws when Firebase is not initialized, and that error and any task failure
        // are only logged.
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { t ->
                    if (!t.isNullOrBlank()) cacheAndSend(ctx, t)
                }
                .addOnFailureListener { e ->
                    Log.w("GradinmFCM", "Token FCM: ${e.message}")
                }
        } catch (e: Exception) {
            Log.w("GradinmFCM", "Firebase: ${e.message}")
        }
    }

    fun sendToken(ctx: Context, token: String) {
        // The JWT is read once here and captured by the thread, so a logout during the upload does
        // not change the header it sends.
        val jwt = SessionStore.accessToken
        if (jwt.isNullOrBlank()) {
            // No session yet: keep the token so it can be sent after login
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PENDING, token)
                .apply()
            Log.d("GradinmFCM", "Token guardado; se enviará tras login")
            return
        }
        // Network I/O runs on a plain thread because Android forbids it on the main thread, and
        // the outcome is only logged, never reported to the caller.
        Thread {
            try {
                val body = JSONObject()
                    .put("pushToken", token)
                    .put("plataforma", "android")
                val r = ApiClient.postJson("/api/mobile/notificaciones", body, jwt)
                if (r.ok) Log.i("GradinmFCM", "Token registrado OK")
                else Log.w("GradinmFCM", "Registro token falló: ${r.body}")
            } catch (e: Exception) {
                Log.w("GradinmFCM", "No se pudo registrar token: ${e.message}")
            }
        }.start()
    }
}
