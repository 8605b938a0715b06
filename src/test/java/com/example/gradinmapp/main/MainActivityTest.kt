/*
 * Robolectric tests of the home screen for each role against the stub backend. Each test signs in,
 * opens the activity the login started, and waits for SessionStore.vistas() to load before reading
 * the cards, role badge, banner and drawer menu. Drawer entries are tapped by title and judged by
 * the activity they start. The building picker's result is passed back to the home screen by hand.
 * Further tests cover the profile and logout, notifications becoming read on the server, session
 * renewal near expiry, and a token the server no longer accepts.
 */
package com.example.gradinmapp.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.backend.StubBackend.Companion.ADMIN_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.ADMIN_PASSWORD
import com.example.gradinmapp.backend.StubBackend.Companion.CONSERJE_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.PERSONAL_PASSWORD
import com.example.gradinmapp.backend.StubBackend.Companion.RESIDENTE_EMAIL
import com.example.gradinmapp.backend.StubBackend.Companion.RESIDENTE_PASSWORD
import com.example.gradinmapp.cards
import com.example.gradinmapp.clickCard
import com.example.gradinmapp.open
import com.example.gradinmapp.openNext
import com.example.gradinmapp.ui.areas.AreasComunesActivity
import com.example.gradinmapp.ui.asistencia.AsistenciaActivity
import com.example.gradinmapp.ui.horario.HorarioActivity
import com.example.gradinmapp.ui.inmuebles.InmueblePickerActivity
import com.example.gradinmapp.ui.lecturas.LecturasActivity
import com.example.gradinmapp.ui.login.LoginActivity
import com.example.gradinmapp.ui.notificaciones.NotificacionesActivity
import com.example.gradinmapp.ui.perfil.PerfilActivity
import com.example.gradinmapp.ui.recibos.RecibosActivity
import com.example.gradinmapp.waitFor
import com.google.android.material.navigation.NavigationView
import java.time.Clock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {
    /**
     * The order cardsShown() reports in: Asistencia, Lecturas, Recibos, Solicitudes,
     * Notificaciones, so [false, false, true, true, true] means only the last three show.
     */
    private val cardIds = intArrayOf(R.id.cardAsistencia, R.id.cardLecturas, R.id.cardRecibos, R.id.cardSolicitudes, R.id.cardNotificaciones)

    /** Signs in and opens the home screen from the login's started intent, once its vistas are loaded. */
    private fun home(email: String, password: String): Activity {
        val main = openNext(signIn(email, password)).get()
        // The cards and menu are checked only after the views have loaded.
        waitFor { SessionStore.vistas() != null }
        return main
    }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun cardsShown(a: Activity) = cardIds.map { a.findViewById<View>(it).visibility == View.VISIBLE }
    private fun nav(a: Activity) = a.findViewById<NavigationView>(R.id.navView)
    /**
     * Titles of the drawer entries in menu order.
     */
    private fun menu(a: Activity) = nav(a).menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }
    /** Taps the drawer entry [title]; returns the intent it started. */
    private fun tap(a: Activity, title: String): Intent? {
        val m = nav(a).menu
        // Runs the first entry with that exact title; first() throws when no entry has it, so a
        // missing entry fails the test.
        m.performIdentifierAction((0 until m.size()).map { m.getItem(it) }.first { it.title == title }.itemId, 0)
        // Null when the entry started nothing.
        return shadowOf(a).nextStartedActivity
    }
    private fun screen(i: Intent?) = i?.component?.className

    @Test fun residentHomeRenewsTheSessionAndOpensEachSection() {
        // A one-hour token has well under 48 hours left, so the home screen's session check must
        // renew it.
        backend.tokenTtlSeconds = 3600
        val login = signIn(RESIDENTE_EMAIL, RESIDENTE_PASSWORD)
        val first = SessionStore.accessToken
        val main = openNext(login).get()
        waitFor { SessionStore.vistas() != null }
        // Under 48 h left: the session check renewed the token.
        assertNotEquals(first, SessionStore.accessToken)
        assertEquals(true, SessionStore.vistas()!!["recibos.ver"])
        assertEquals("Hola, Rosa Quispe", text(main, R.id.welcomeText))
        assertEquals("Propietario", text(main, R.id.roleBadge))
        assertEquals("Residencial Los Olivos", text(main, R.id.inmuebleBanner))
        // A resident sees receipts, requests and notifications but not attendance or readings.
        assertEquals(listOf(false, false, true, true, true), cardsShown(main))
        assertEquals(listOf("Inicio", "Recibos", "Áreas comunes", "Notificaciones", "Cerrar sesión"), menu(main))
        assertEquals(RecibosActivity::class.java.name, screen(tap(main, "Recibos")))
        assertEquals(AreasComunesActivity::class.java.name, screen(tap(main, "Áreas comunes")))
        assertEquals(NotificacionesActivity::class.java.name, screen(tap(main, "Notificaciones")))
        nav(main).getHeaderView(0).performClick()
        assertEquals(PerfilActivity::class.java.name, screen(shadowOf(main).nextStartedActivity))
        // Logout returns to login, clears the session and finishes the home screen.
        assertEquals(LoginActivity::class.java.name, screen(tap(main, "Cerrar sesión")))
        assertFalse(SessionStore.isLoggedIn)
        assertTrue(main.isFinishing)
    }

    @Test fun staffHomeShowsAttendanceAndReadings() {
        val main = home(CONSERJE_EMAIL, PERSONAL_PASSWORD)
        assertEquals("Operativo · Limpieza", text(main, R.id.roleBadge))
        // Staff see attendance, readings and notifications.
        assertEquals(listOf(true, true, false, false, true), cardsShown(main))
        assertEquals(listOf("Inicio", "Asistencia", "Horario", "Lecturas de agua", "Notificaciones", "Cerrar sesión"), menu(main))
        assertEquals(AsistenciaActivity::class.java.name, screen(tap(main, "Asistencia")))
        assertEquals(HorarioActivity::class.java.name, screen(tap(main, "Horario")))
        assertEquals(LecturasActivity::class.java.name, screen(tap(main, "Lecturas de agua")))
    }

    @Test fun adminPicksABuildingAndTheMenuIsRebuilt() {
        val main = home(ADMIN_EMAIL, ADMIN_PASSWORD)
        assertEquals("Administrador", text(main, R.id.roleBadge))
        // With no building chosen the banner is hidden and the hint tells how to choose one.
        assertEquals(View.GONE, main.findViewById<View>(R.id.inmuebleBanner).visibility)
        assertEquals("Abre el menú e ingresa a Inmuebles para elegir tu edificio.", text(main, R.id.homeHintText))
        // Before a building is picked only attendance and notifications show.
        assertEquals(listOf(true, false, false, false, true), cardsShown(main))
        assertEquals(listOf("Inicio", "Asistencia", "Horario", "Inmuebles", "Notificaciones", "Cerrar sesión"), menu(main))

        val req = tap(main, "Inmuebles")!!
        val picker = open(req).get()
        assertEquals(InmueblePickerActivity::class.java.name, picker.javaClass.name)
        assertEquals(2, cards(picker).size)
        clickCard(picker, "Edificio Berlín")
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and intent back to the home screen, as the framework
        // would when the picker closes.
        shadowOf(main).receiveResult(req, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("inm-2", SessionStore.activoInmuebleId)
        assertEquals("Activo: Edificio Berlín", ShadowToast.getTextOfLatestToast())
        assertEquals("Edificio activo: Edificio Berlín  ·  toca menú › Inmuebles para cambiar", text(main, R.id.inmuebleBanner))
        // With a building active the readings and requests cards also appear, and the menu gains
        // readings and common areas.
        assertEquals(listOf(true, true, false, true, true), cardsShown(main))
        assertEquals(
            listOf("Inicio", "Asistencia", "Horario", "Lecturas de agua", "Áreas comunes", "Inmuebles", "Notificaciones", "Cerrar sesión"),
            menu(main),
        )
    }

    @Test fun profileShowsTheUserAndLogoutClearsTheSession() {
        val main = home(ADMIN_EMAIL, ADMIN_PASSWORD)
        nav(main).getHeaderView(0).performClick()
        val perfil = openNext(main).get()
        assertEquals(listOf("Carlos Mendoza", ADMIN_EMAIL, "Administrador"), listOf(R.id.nombre, R.id.email, R.id.rol).map { text(perfil, it) })
        // Only the version suffix is checked, so the text before it can change.
        assertTrue(text(perfil, R.id.version).endsWith(" 1.0.28 (28)"))
        perfil.findViewById<View>(R.id.btnLogout).performClick()
        assertFalse(SessionStore.isLoggedIn)
        val next = shadowOf(perfil).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, screen(next))
        // The login intent must carry the clear-task flag, so the earlier screens are removed from
        // the task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test fun notificationsMarkUnreadItemsAndThenAllRead() {
        val main = home(RESIDENTE_EMAIL, RESIDENTE_PASSWORD)
        main.findViewById<View>(R.id.cardNotificaciones).performClick()
        val list = openNext(main).get()
        waitFor { cards(list).isNotEmpty() }
        // A "● " prefix marks an unread item; the text before " | " is the title.
        assertEquals(listOf("Mantenimiento de ascensor", "● Recibo disponible"), cards(list).map { it.substringBefore(" | ") })
        val token = SessionStore.accessToken!!
        // Counts, on the server, the notifications not yet marked read.
        fun unread() = ApiClient.getJson("/api/mobile/notificaciones", token).body.getJSONArray("items")
            .let { a -> (0 until a.length()).count { !a.getJSONObject(it).getBoolean("leida") } }
        // Opening the list marks everything read on the server, which may happen after the list is
        // shown, hence the wait.
        waitFor { unread() == 0 }
    }

    @Test fun aTokenTheServerRejectsEndsTheSession() {
        val login = signIn(RESIDENTE_EMAIL, RESIDENTE_PASSWORD)
        // Eight days later the server no longer accepts the (7-day) token the app still holds.
        backend.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(8))
        val main = openNext(login).get()
        // The home screen sees the rejection, ends the session and returns to login.
        waitFor { main.isFinishing }
        assertFalse(SessionStore.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, screen(shadowOf(main).nextStartedActivity))
    }
}
