/*
 * Robolectric tests of sign-in against the stub backend. They cover a resident's sign-in and the
 * stored session that lets a later launch skip the form, local and server refusals, the two-step
 * sign-in with an authenticator code, and the forgotten-password screen. The helpers fill the
 * form, tap the button and wait until it is usable again or the screen is finishing, and report
 * which activity, if any, the screen started.
 */
package com.example.gradinmapp.login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.UserDto
import com.example.gradinmapp.backend.StubBackend.Companion.ADMIN_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.GERENTE_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.GERENTE_PASSWORD
import com.example.gradinmapp.backend.StubBackend.Companion.RESIDENTE_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.RESIDENTE_PASSWORD
import com.example.gradinmapp.launchApp
import com.example.gradinmapp.openNext
import com.example.gradinmapp.ui.main.MainActivity
import com.example.gradinmapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : BackendTest() {
    private val main = MainActivity::class.java.name
    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call reports the
     * next start; null means nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, email: String, password: String) {
        a.findViewById<EditText>(R.id.email).setText(email)
        a.findViewById<EditText>(R.id.password).setText(password)
    }
    /** Taps "Ingresar" and waits for the answer. */
    private fun submit(a: Activity) {
        val b = a.findViewById<Button>(R.id.btnLogin)
        b.performClick()
        // The button is usable again when a refused attempt ends, and the screen finishes when
        // sign-in succeeds; waiting for either covers both outcomes.
        waitFor { b.isEnabled || a.isFinishing }
    }

    @Test fun residentSignsInAndAStoredSessionSkipsTheForm() {
        val login = signIn(RESIDENTE_EMAIL, RESIDENTE_PASSWORD)
        assertEquals(main, started(login))
        assertEquals("Bienvenido Rosa Quispe", ShadowToast.getTextOfLatestToast())
        assertEquals(UserDto("usr-1", RESIDENTE_EMAIL, "Rosa Quispe", "PROPIETARIO"), SessionStore.user)
        // A fresh sign-in gives a token that does not yet need refreshing.
        assertTrue(SessionStore.isLoggedIn && !SessionStore.tokenNeedsRefresh())
        assertEquals(listOf("inm-1"), SessionStore.inmuebles().map { it.id })
        // With a single building, that building becomes the active one.
        assertEquals("inm-1", SessionStore.activoInmuebleId)
        assertEquals("Residencial Los Olivos", SessionStore.activoInmuebleNombre)

        val again = launchApp().get()
        // A stored session makes the new launch finish and go straight to the home screen without
        // the form.
        waitFor { again.isFinishing }
        assertEquals(main, started(again))
    }

    @Test fun emptyFieldsAndAWrongPasswordAreRefused() {
        val login = launchApp().get()
        // Waits until the button is enabled before tapping it.
        waitFor { login.findViewById<Button>(R.id.btnLogin).isEnabled }
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Empty fields are refused on the device, so the message is there right after the click.
        assertEquals("Ingresa correo y contraseña", text(login, R.id.errorText))
        type(login, ADMIN_EMAIL, "Otra#2024")
        submit(login)
        assertEquals("Correo o contraseña incorrectos", text(login, R.id.errorText))
        assertFalse(SessionStore.isLoggedIn)
        // A refused sign-in starts no activity.
        assertNull(started(login))
    }

    @Test fun totpUserIsAskedForTheCodeThenGetsIn() {
        val login = launchApp().get()
        waitFor { login.findViewById<Button>(R.id.btnLogin).isEnabled }
        type(login, GERENTE_EMAIL, GERENTE_PASSWORD)
        submit(login)
        // The right password alone is not enough: the code field appears and asks for the code.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.totpLayout).visibility)
        assertEquals("Ingresa el código de tu app Authenticator", text(login, R.id.errorText))
        // The backend supplies the code valid at this moment.
        login.findViewById<EditText>(R.id.totp).setText(backend.currentTotp())
        submit(login)
        assertEquals(main, started(login))
        assertEquals("GERENTE_GENERAL", SessionStore.user?.role)
        // Two buildings: none becomes active.
        assertEquals(2, SessionStore.inmuebles().size)
        // Unlike the resident's single building, two buildings leave the active building unset.
        assertNull(SessionStore.activoInmuebleId)
    }

    @Test fun forgotPasswordShowsTheServerMessageAndRefusesAnEmptyEmail() {
        val login = launchApp().get()
        login.findViewById<View>(R.id.forgotLink).performClick()
        val forgot = openNext(login).get()
        val send = forgot.findViewById<Button>(R.id.btnSend)
        send.performClick()
        // An empty email is refused at once; the server's message needs the wait for the button
        // below.
        assertEquals("Ingrese un correo válido", text(forgot, R.id.messageText))
        forgot.findViewById<EditText>(R.id.email).setText(RESIDENTE_EMAIL)
        send.performClick()
        waitFor { send.isEnabled }
        assertEquals(
            "Si el correo está registrado, te enviamos un código para restablecer tu contraseña.",
            text(forgot, R.id.messageText),
        )
    }
}
