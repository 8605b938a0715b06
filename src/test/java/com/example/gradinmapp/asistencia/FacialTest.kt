/*
 * Robolectric tests, run against the stub backend, of enrolling a face and then checking a selfie
 * against the stored template, plus direct checks of the similarity score. Each capture screen
 * takes its frame from the picture file named by the "gradinm.camera.frame" system property. Setup
 * points it at the no-face picture, a test switches it to the face picture with frame() and waits
 * for the status text to change, and teardown clears it. The enrolment test reads the uploaded
 * template back through the API to confirm what the screen stored. The match test enrols through
 * the API first, so the capture screen has a template URL.
 */
package com.example.gradinmapp.asistencia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.facial.FacialMatcher
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.asistencia.EnrolarFacialActivity
import com.example.gradinmapp.ui.asistencia.FaceCaptureActivity
import com.example.gradinmapp.waitFor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FacialTest : BackendTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both pictures are read by relative path, so the tests must run with the module directory as
     * the working directory.
     */
    private val cara = File("src/test/resources/face.jpg")
    private val sinCara = File("src/test/resources/noface.jpg")

    /**
     * Every test starts with camera permission granted and the camera showing the picture without
     * a face, so a face appears only when a test calls frame(cara).
     */
    @Before fun camara() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        frame(sinCara)
    }

    /**
     * Clearing the property keeps one test's chosen frame from leaking into the next test in the
     * same JVM.
     */
    @After fun sinCamara() { System.clearProperty("gradinm.camera.frame") }

    private fun frame(f: File) { System.setProperty("gradinm.camera.frame", f.path) }
    private fun txt(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Returns the template bytes stored for the signed-in user, or null while none exists, as the
     * check before the successful capture shows; it needs a token, so call it only after signIn.
     */
    private fun plantilla() = ApiClient.downloadBytes("/api/mobile/asistencia/plantilla", SessionStore.accessToken!!)

    /** The face picture drawn small in the middle of a large grey frame. */
    private fun caraLejana() = File(app.cacheDir, "lejos.jpg").also { f ->
        val lienzo = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // Draws the decoded face unscaled at offset 240 in the 640-pixel grey frame; a 160-pixel
        // picture would span 240 to 400 and sit centred, leaving most of the frame grey so the
        // face looks far away.
        Canvas(lienzo).drawBitmap(FacialMatcher.decode(cara)!!, 240f, 240f, null)
        f.outputStream().use { lienzo.compress(Bitmap.CompressFormat.JPEG, 92, it) }
    }

    @Test
    fun enrolaElRostroQueVeLaCamaraYRechazaFotosSinRostroUsable() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        val e = open(Intent(app, EnrolarFacialActivity::class.java)).get()
        e.findViewById<View>(R.id.btnFoto).performClick()
        // The enrol screen asks for a capture in mode "enroll"; this same request intent is reused
        // to hand results back and, later, to open the capture screen itself.
        val pedido = shadowOf(e).nextStartedActivity
        assertEquals("enroll", pedido.getStringExtra("mode"))

        // Each refused photo gets its own reason: no face found gives the centring hint, a face
        // too small in the frame gives the move-closer hint, and the photo button stays enabled
        // for another try.
        for ((foto, motivo) in listOf(sinCara to "Centra tu rostro en la cámara", caraLejana() to "Acércate más a la cámara")) {
            shadowOf(e).receiveResult(pedido, Activity.RESULT_OK, Intent().putExtra("photoPath", foto.absolutePath))
            waitFor { txt(e, R.id.status) == motivo }
            assertTrue(e.findViewById<View>(R.id.btnFoto).isEnabled)
        }
        // Neither refused photo reached the server.
        assertNull(plantilla())

        // Opens the capture screen with the enrol screen's own request, so it runs in enroll mode.
        val cam = open(pedido)
        val c = cam.get()
        waitFor { txt(c, R.id.txtStatus) == "No se detecta rostro · acércate y mira de frente" }
        c.findViewById<View>(R.id.btnCapturar).performClick()
        // Tapping capture before the face is good enough is refused with a toast, and the screen
        // stays open.
        assertEquals("Espera a que el porcentaje sea suficiente", ShadowToast.getTextOfLatestToast())
        frame(cara)
        // After frame(cara) the same open screen picks up the new frame and reports the face as
        // acceptable.
        waitFor { txt(c, R.id.txtStatus) == "Rostro OK · confirma para guardar" }
        c.findViewById<View>(R.id.btnCapturar).performClick()
        waitFor { c.isFinishing }
        // The capture screen's result is passed back to the enrol screen by hand, as the framework
        // would on return.
        shadowOf(e).receiveResult(pedido, Activity.RESULT_OK, shadowOf(c).resultIntent)
        cam.pause().stop().destroy()
        waitFor { e.isFinishing }
        assertEquals("Rostro registrado", ShadowToast.getTextOfLatestToast())
        // The upload is read back from the server and must decode as a 160 by 160 image.
        val subida = FacialMatcher.decodeBytes(plantilla()!!)!!
        assertEquals(listOf(160, 160), listOf(subida.width, subida.height))
    }

    @Test
    fun verificaContraLaPlantillaYDevuelveFotoYPuntaje() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        // Enrols the face picture directly through the API, so the capture screen in match mode
        // has a template URL to compare against.
        val url = ApiClient.postEnrolarFacial(SessionStore.accessToken!!, cara).body.getString("plantillaUrl")
        val cam = open(Intent(app, FaceCaptureActivity::class.java).putExtra("mode", "match").putExtra("plantillaUrl", url))
        val c = cam.get()
        // Reads the percentage label as a number, e.g. "87%" becomes 87.
        val pct = { txt(c, R.id.txtPct).removeSuffix("%").toInt() }
        waitFor { txt(c, R.id.txtStatus) == "No se detecta rostro · acércate y mira de frente" }
        assertEquals(0, pct())
        // With no face the score is 0 and capture stays disabled.
        assertFalse(c.findViewById<View>(R.id.btnCapturar).isEnabled)

        frame(cara)
        waitFor { txt(c, R.id.txtStatus) == "Coincide · puedes confirmar" }
        // The match state is reached only with a score of at least 85.
        assertTrue(pct() >= 85)
        c.findViewById<View>(R.id.btnCapturar).performClick()
        waitFor { c.isFinishing }
        val r = shadowOf(c).resultIntent
        cam.pause().stop().destroy()
        assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
        assertTrue(File(r.getStringExtra("photoPath")!!).length() > 0)
        // A missing score extra would read as the 0.0 default and fail this check.
        assertTrue(r.getDoubleExtra("score", 0.0) >= 85.0)
    }

    @Test
    fun laSimilitudEsMaximaParaElMismoRecorteYMenorParaOtraFoto() {
        val recorte = FacialMatcher.decode(cara)!!
        val gris = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // A crop compared with itself scores exactly 100, with zero tolerance.
        assertEquals(100.0, FacialMatcher.similarityScore(recorte, recorte), 0.0)
        for (otra in listOf(FacialMatcher.decode(sinCara)!!, gris)) {
            val s = FacialMatcher.similarityScore(recorte, otra)
            assertTrue("$s", s < 85.0)
            // The score is symmetric: swapping the arguments gives the same value within 1e-9.
            assertEquals(s, FacialMatcher.similarityScore(otra, recorte), 1e-9)
        }

        // Against a template, only a score at the threshold passes: the same face does, the face
        // under other light (a low score) does not.
        val oscura = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        // Drawing the face at alpha 110 over black gives a darker copy of the same face, which
        // scores below the threshold.
        Canvas(oscura).drawBitmap(recorte, 0f, 0f, Paint().apply { alpha = 110 })
        val (mismo, otro) = listOf(recorte, oscura).map { plantilla ->
            val r = CoroutineScope(Dispatchers.Default).async { FacialMatcher.matchSelfieToTemplate(recorte, plantilla, 85.0) }
            waitFor { r.isCompleted }
            runBlocking { r.await() }
        }
        assertTrue(mismo.passed)
        // A refused match carries a message starting with "Similitud", used here as the assertion
        // text, and a score under 85.
        assertTrue(otro.message, otro.message.startsWith("Similitud") && otro.score < 85.0)
        assertFalse(otro.passed)
    }
}
