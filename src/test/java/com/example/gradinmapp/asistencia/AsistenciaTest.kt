/*
 * Tests attendance marking end to end. Before each test, permissions are granted and the camera
 * frame property is set to a fixed image file. The screen is opened only once it shows its
 * geofence line, and marks go through the camera screen it launches. One test follows a
 * caretaker's entry and exit, across a recreation and a wait for GPS, then checks the manager's
 * summary. The other test checks that having no GPS, or a fix outside the geofence, prevents
 * marking. Each test sets the backend clock and the device location, and results such as PUNTUAL
 * follow from those values.
 */
package com.example.gradinmapp.asistencia

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.example.gradinmapp.AppPermissions
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.backend.StubBackend.Companion.OLIVOS_LAT
import com.example.gradinmapp.backend.StubBackend.Companion.OLIVOS_LNG
import com.example.gradinmapp.clickCard
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.asistencia.AsistenciaActivity
import com.example.gradinmapp.ui.inmuebles.InmueblePickerActivity
import com.example.gradinmapp.waitFor
import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AsistenciaTest : BackendTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before fun camaraYPermisos() {
        // Set before each test and cleared after it, so no later test inherits it.
        System.setProperty("gradinm.camera.frame", "src/test/resources/face.jpg")
        shadowOf(app).grantPermissions(*AppPermissions.required)
    }

    @After fun sinCamara() { System.clearProperty("gradinm.camera.frame") }

    private fun txt(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Fixes keep the building's longitude and vary only the latitude. They carry 5 m accuracy and
     * the current time.
     */
    private fun punto(lat: Double) = Location(GPS_PROVIDER).apply {
        latitude = lat; longitude = OLIVOS_LNG; accuracy = 5f; time = System.currentTimeMillis()
    }

    private fun fix(lat: Double) = gps.setLastKnownLocation(GPS_PROVIDER, punto(lat))

    /**
     * Waiting for the geofence text ensures the screen's first load has finished before a test
     * acts on it.
     */
    private fun abrir(): ActivityController<Activity> = open(Intent(app, AsistenciaActivity::class.java)).also { c ->
        waitFor { txt(c.get(), R.id.txtGeocerca).isNotEmpty() }
    }

    /**
     * Taps the mark button, takes the picture on the camera screen it opens and hands the result back,
     * to the screen recreated meanwhile when [recrear].
     */
    private fun marcar(pantalla: ActivityController<Activity>, recrear: Boolean = false) {
        val a = pantalla.get()
        a.findViewById<View>(R.id.btnMarcar).performClick()
        // The mark must start the camera for a result in evidence mode. The test opens that intent
        // itself and later returns the camera's result.
        val pedido = shadowOf(a).nextStartedActivityForResult
        assertEquals("evidence", pedido.intent.getStringExtra("mode"))
        val cam = open(pedido.intent)
        shadowOf(Looper.getMainLooper()).idle()
        cam.get().findViewById<View>(R.id.btnCapturar).performClick()
        waitFor { cam.get().isFinishing }
        // With recrear, the result is dispatched to the recreated instance's registry under the
        // original request code, as happens after a rotation.
        val destino = (if (recrear) pantalla.recreate().get() else a) as ComponentActivity
        destino.activityResultRegistry.dispatchResult(pedido.requestCode, Activity.RESULT_OK, shadowOf(cam.get()).resultIntent)
        // The camera activity is torn down so it cannot linger into the next mark.
        cam.pause().stop().destroy()
    }

    @Test
    fun conserjeMarcaIngresoYSalidaYElJefeLoVeEnElResumen() {
        // A Tuesday (the conserje's day shift) at 07:05 Lima, within the 07:00 entry's tolerance.
        val martes = ZonedDateTime.now(StubBackend.ZONA).with(TemporalAdjusters.nextOrSame(DayOfWeek.TUESDAY))
        // Clock.fixed keeps every backend timestamp at that instant, so later marks in this test
        // also read 07:05.
        backend.clock = Clock.fixed(martes.with(LocalTime.of(7, 5)).toInstant(), StubBackend.ZONA)
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        // 0.0003 degrees of latitude is about 33 m (one degree is about 111 km), which is inside
        // the 80 m circle.
        fix(OLIVOS_LAT + 0.0003)
        val pantalla = abrir()
        val a = pantalla.get()
        assertEquals("Residencial Los Olivos", txt(a, R.id.txtInmueble))
        assertEquals("Horario: 07:00 – 19:00 · tolerancia 10 min", txt(a, R.id.txtHorario))
        assertEquals("Geocerca: círculo 80 m alrededor del edificio", txt(a, R.id.txtGeocerca))
        assertEquals("Aún no hay marcaciones hoy", txt(a, R.id.txtMarcaciones))
        waitFor { txt(a, R.id.txtTurnoHoy) == "Turno hoy: Día" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.cardResumenJefe).visibility)
        assertEquals("Marcar ingreso", txt(a, R.id.btnMarcar))

        // The screen is recreated (a rotation) while the camera is open: the mark still goes out.
        marcar(pantalla, recrear = true)
        val b = pantalla.get()
        waitFor { txt(b, R.id.btnMarcar) == "Marcar salida" }
        val entrada = backend.marcaciones().single()
        assertEquals(listOf("ENTRADA", "PUNTUAL"), listOf(entrada.tipo, entrada.estado))
        assertEquals(0xD8.toByte(), entrada.evidencia[1])
        assertTrue(entrada.distanciaM < 80)

        // No recent fix: the mark waits for the GPS, and the screen resumes meanwhile without
        // letting a second mark start.
        gps.setLastKnownLocation(GPS_PROVIDER, null)
        marcar(pantalla)
        pantalla.pause().resume()
        // A hidden status line, a disabled button and a visible progress bar together form the
        // waiting state that must survive the resume.
        waitFor { b.findViewById<View>(R.id.txtStatus).visibility == View.GONE }
        assertFalse(b.findViewById<View>(R.id.btnMarcar).isEnabled)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.progress).visibility)
        // The fix comes, to every request waiting for one: the mark's and the screen's refreshes.
        waitFor {
            // A location is simulated only while some listener is registered, and on every poll,
            // because the mark's request and the screen's request may register at different times.
            if (gps.getLocationUpdateListeners(GPS_PROVIDER).isNotEmpty()) gps.simulateLocation(punto(OLIVOS_LAT + 0.0003))
            txt(b, R.id.btnMarcar) == "Jornada completa · Ya marcaste ingreso y salida"
        }
        assertFalse(b.findViewById<View>(R.id.btnMarcar).isEnabled)
        assertEquals(listOf("ENTRADA", "SALIDA"), backend.marcaciones().map { it.tipo })
        // The first five characters of each line are dropped before comparing. With the clock
        // still at 07:05, well before 19:00, the exit is ANTICIPADA.
        assertEquals(listOf(" · Ingreso · PUNTUAL", " · Salida · ANTICIPADA"), txt(b, R.id.txtMarcaciones).lines().map { it.drop(5) })

        // Clearing the session lets the next signIn go through the login screen as a different
        // user.
        SessionStore.clear()
        signIn(StubBackend.ADMIN_EMAIL, StubBackend.ADMIN_PASSWORD)
        clickCard(open(Intent(app, InmueblePickerActivity::class.java)).get(), "Residencial Los Olivos")
        val jefe = abrir().get()
        waitFor { jefe.findViewById<View>(R.id.cardResumenJefe).visibility == View.VISIBLE }
        val kpis = txt(jefe, R.id.txtResumenKpis)
        // Presentes 1 and Sin ingreso 2, out of an Equipo of 3, reflect that only the caretaker
        // marked that day.
        listOf("Hoy (${martes.toLocalDate()})", "Presentes: 1  ○ Sin ingreso: 2", "Completos: 1", "Equipo: 3")
            .forEach { assertTrue(kpis, it in kpis) }
        assertTrue(txt(jefe, R.id.txtResumen).startsWith("Detalle (hasta 10):\n✓ Juan Pérez: 1 días · "))
    }

    @Test
    fun sinGpsOFueraDeLaGeocercaNoSeMarca() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        // With location off, the mark gets no fix. It must fail with a message and leave the
        // button enabled for another try.
        gps.setLocationEnabled(false)
        val pantalla = abrir()
        val a = pantalla.get()
        marcar(pantalla)
        waitFor { txt(a, R.id.txtStatus) == "No se pudo obtener GPS. Activa ubicación e intenta de nuevo." }
        assertTrue(a.findViewById<View>(R.id.btnMarcar).isEnabled)

        gps.setLocationEnabled(true)
        // 0.01 degrees of latitude is about 1112 m, which is the distance the refusal message
        // reports.
        fix(OLIVOS_LAT + 0.01)
        marcar(pantalla)
        waitFor { txt(a, R.id.txtStatus) == "Estás fuera de la geocerca: a 1112 m del edificio (máximo 80 m)" }
        assertEquals("Marcar ingreso", txt(a, R.id.btnMarcar))
        assertTrue(backend.marcaciones().isEmpty())
    }
}
