/*
 * Drives the update gate against StubBackend's version settings. A forced minimum above the build
 * must block login with a dialog whose button downloads the APK and hands it to the installer
 * through the file provider. A download that is too small must offer a retry. The home screen must
 * also block and log out on exit. Finally, fetch must compose the APK link, and only a forced
 * update may block.
 */
package com.example.gradinmapp

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.example.gradinmapp.backend.StubBackend.Companion.CONSERJE_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.PERSONAL_PASSWORD
import com.example.gradinmapp.ui.login.LoginActivity
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateGateTest : BackendTest() {
    /** Waits for the update dialog (the latest dialog with an update button). */
    private fun updateDialog(): Dialog {
        // Waiting for the update button, rather than for any dialog, skips other dialogs that may
        // appear first.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnUpdateNow) != null }
        return ShadowDialog.getLatestDialog()
    }

    @Test fun forcedUpdateBlocksLoginAndHandsTheDownloadToTheInstaller() {
        // A minimum of 29 marks the build under test as outdated, as the last test also checks
        // with isOutdated.
        backend.minVersionCode = 29
        backend.forceUpdate = true
        val login = launchApp().get()
        val d = updateDialog()
        assertEquals("Actualización requerida", d.findViewById<TextView>(R.id.updateTitle).text.toString())
        assertFalse(login.findViewById<Button>(R.id.btnLogin).isEnabled)

        val update = d.findViewById<Button>(R.id.btnUpdateNow)
        // The permission state is switched through the shadow package manager, so one click sees
        // it denied and the next sees it granted.
        shadowOf(login.packageManager).setCanRequestPackageInstalls(false)
        update.performClick()
        // Without the install permission it is asked for first.
        assertEquals("Abrir permiso", ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).text.toString())
        shadowOf(login.packageManager).setCanRequestPackageInstalls(true)
        update.performClick()
        waitFor { d.findViewById<TextView>(R.id.updateStatus).text.startsWith("Confirma") }
        // A bar at 100 shows the download finished before the installer was started.
        assertEquals(100, d.findViewById<ProgressBar>(R.id.updateProgress).progress)

        val install = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.example.gradinmapp.fileprovider", install.data!!.authority)
        val apk = URL(backend.baseUrl + "/descargas/app-release.apk").readBytes()
        // Comparing bytes read through the content resolver proves the shared file is the whole
        // APK the server serves.
        assertArrayEquals(apk, login.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
    }

    @Test fun aTooSmallDownloadShowsItsErrorAndOffersRetry() {
        val login = launchApp().get()
        shadowOf(login.packageManager).setCanRequestPackageInstalls(true)
        // A reachable URL whose answer is far smaller than an APK.
        UpdateGate.showBlockDialog(login, VersionInfo("app", 29, "1.0.29", backend.baseUrl + "/api/mobile/version", true, "")) {}
        val d = updateDialog()
        val update = d.findViewById<Button>(R.id.btnUpdateNow)
        update.performClick()
        waitFor { update.text.toString() == "Reintentar" }
        val status = d.findViewById<TextView>(R.id.updateStatus).text.toString()
        assertTrue(status, status.startsWith("Error al descargar: APK incompleto ("))
        assertTrue(update.isEnabled)
        // A failed download must not start any activity.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test fun homeBlocksAnOutdatedAppAndExitEndsTheSession() {
        val login = signIn(CONSERJE_EMAIL, PERSONAL_PASSWORD)
        // The minimum is raised only after sign-in, so login passes and the block is met only by
        // the home screen.
        backend.minVersionCode = 29
        backend.forceUpdate = true
        val main = openNext(login).get()
        updateDialog().findViewById<View>(R.id.btnUpdateExit).performClick()
        assertFalse(SessionStore.isLoggedIn)
        // Exit must clear the session and start LoginActivity from the home screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test fun fetchComposesTheApkUrlAndOnlyAForcedUpdateBlocks() {
        backend.versionCode = 30
        backend.minVersionCode = 29
        val info = runBlocking { UpdateGate.fetch() }.getOrThrow()
        // The link appends v with the server's versionCode, plus inline=1, to the base URL.
        assertEquals("${backend.baseUrl}/descargas/app-release.apk?v=30&inline=1", info.apkUrl)
        assertEquals(29, info.minVersionCode)
        assertTrue(UpdateGate.isOutdated(info))
        // Outdated but not forced: login opens.
        val login = launchApp().get()
        waitFor { login.findViewById<Button>(R.id.btnLogin).isEnabled }
        // Lowering the minimum to 28 makes the same build current again.
        backend.minVersionCode = 28
        assertFalse(UpdateGate.isOutdated(runBlocking { UpdateGate.fetch() }.getOrThrow()))
    }
}
