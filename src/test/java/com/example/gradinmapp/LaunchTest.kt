/*
 * Checks the first launch against an unreachable server and then a reachable one. The launcher
 * must open LoginActivity with login disabled and a version error. The dialog's Reintentar button
 * must repeat the check, and once StubBackend answers, a new login screen must appear with login
 * enabled. Both that screen and the forgot-password screen it opens must show the background
 * bitmap.
 */
package com.example.gradinmapp

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.ui.login.LoginActivity
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherOpensLoginAndBlocksItWhenTheVersionCannotBeChecked() {
        // Binding port 0 obtains a free port. Closing the socket at once leaves nothing listening
        // there, so every request to it fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        ApiClient.baseUrl = "http://127.0.0.1:$closedPort"
        val controller = launchApp()
        val activity = controller.get()
        assertTrue(activity is LoginActivity)
        val error = activity.findViewById<TextView>(R.id.errorText)
        waitFor { error.text.startsWith("No se pudo") }
        assertEquals("No se pudo verificar la versión. Revisa tu conexión.", error.text.toString())
        assertFalse(activity.findViewById<Button>(R.id.btnLogin).isEnabled)

        // "Reintentar" checks again; with the server back, login opens.
        val retry = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Reintentar", retry.text.toString())
        val backend = StubBackend()
        ApiClient.baseUrl = backend.start()
        try {
            retry.performClick()
            // A successful retry leads to a different activity than the first one, so the wait
            // checks both identity and an enabled login button.
            waitFor { controller.get() !== activity && controller.get().findViewById<Button>(R.id.btnLogin).isEnabled }
            // Login and its "forgot password" screen show the asset login-corporativo.jpg (64×64).
            val login = controller.get()
            assertBackgroundIsTheAsset(login)
            login.findViewById<View>(R.id.forgotLink).performClick()
            assertBackgroundIsTheAsset(openNext(login).get())
        } finally {
            backend.stop()
        }
    }

    private fun assertBackgroundIsTheAsset(activity: Activity) {
        // The cast fails if the ImageView holds anything other than a bitmap drawable.
        val bitmap = (activity.findViewById<ImageView>(R.id.bgImage).drawable as BitmapDrawable).bitmap
        assertEquals(64, bitmap.width)
        assertEquals(64, bitmap.height)
    }
}
