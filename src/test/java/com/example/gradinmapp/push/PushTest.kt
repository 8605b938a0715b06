/*
 * Drives the messaging service directly, against the StubBackend that BackendTest provides. One
 * test shows that a token received before sign-in is held until a session exists, then registered
 * for the signed-in user, and that a later token is sent as well. The other test posts two data
 * messages. For each one it checks the notification raised, its channel and text, and which
 * activity a tap on it opens.
 */
package com.example.gradinmapp.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.backend.PushToken
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.ui.main.MainActivity
import com.example.gradinmapp.ui.notificaciones.NotificacionesActivity
import com.example.gradinmapp.waitFor
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : BackendTest() {
    /**
     * Lazy, so the service is built through Robolectric only on its first use inside a test.
     */
    private val servicio by lazy { Robolectric.buildService(GradinmMessagingService::class.java).create().get() }

    @Test
    fun aNewTokenWaitsForTheSessionAndIsThenSent() {
        servicio.onNewToken("tok-antes")
        assertTrue(backend.pushTokens().isEmpty())
        // Signing in is what lets the held token go out. The expected owner, usr-1, is the
        // resident in the StubBackend seed.
        signIn(StubBackend.RESIDENTE_EMAIL, StubBackend.RESIDENTE_PASSWORD)
        waitFor { backend.pushTokens().isNotEmpty() }
        assertEquals(listOf(PushToken("usr-1", "tok-antes", "android")), backend.pushTokens())

        servicio.onNewToken("tok-nuevo")
        waitFor { backend.pushTokens().any { it.token == "tok-nuevo" && it.usuarioId == "usr-1" } }
    }

    @Test
    fun aMessageOpensTheNotificationsOrTheUpdateCheck() {
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Builds a data message from a title and key/value pairs, then finds the single
        // notification with that title. It checks the notification's channel and that its text
        // equals the first pair's value, and returns the intent a tap on it would send.
        fun recibir(titulo: String, vararg datos: Pair<String, String>): Intent {
            val b = Bundle().apply { putString("title", titulo); datos.forEach { putString(it.first, it.second) } }
            servicio.onMessageReceived(RemoteMessage(b))
            val n = nm.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == titulo }
            assertEquals(PushRegistrar.CHANNEL_ID, n.channelId)
            assertEquals(datos.first().second, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            return shadowOf(n.contentIntent).savedIntent
        }
        val aviso = recibir("Corte de agua", "cuerpo" to "Mañana de 9:00 a 12:00")
        assertEquals(NotificacionesActivity::class.java.name, aviso.component!!.className)
        assertFalse(aviso.hasExtra("check_update"))
        // The text comes under the body key here but under cuerpo in the first case, so both keys
        // must fill the notification text. The tipo app_update must open MainActivity with
        // check_update set.
        val nueva = recibir("Nueva versión", "body" to "Instala la 1.0.29", "tipo" to "app_update")
        assertEquals(MainActivity::class.java.name, nueva.component!!.className)
        assertTrue(nueva.getBooleanExtra("check_update", false))
    }
}
