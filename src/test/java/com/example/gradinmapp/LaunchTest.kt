package com.example.gradinmapp

import android.widget.Button
import android.widget.TextView
import com.example.gradinmapp.ui.login.LoginActivity
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherOpensLoginAndBlocksItWhenTheVersionCannotBeChecked() {
        val closedPort = ServerSocket(0).use { it.localPort }
        ApiClient.baseUrl = "http://127.0.0.1:$closedPort"
        val activity = launchApp().get()
        assertTrue(activity is LoginActivity)
        val error = activity.findViewById<TextView>(R.id.errorText)
        waitFor { error.text.startsWith("No se pudo") }
        assertEquals("No se pudo verificar la versión. Revisa tu conexión.", error.text.toString())
        assertFalse(activity.findViewById<Button>(R.id.btnLogin).isEnabled)
    }
}
