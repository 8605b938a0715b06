/*
 * Robolectric tests of the water-meter reading screens: the unit list for a period and the capture
 * screen that fills the reading from a meter photo and saves it. The first test goes from the home
 * screen to the list and takes a photo through the camera intent across a recreation of the
 * capture screen. It then saves, and checks the backend's stored reading and the updated list. The
 * second opens the capture screen directly and checks the order in which saving is refused, taking
 * the photo from the gallery after camera permission is denied.
 */
package com.example.gradinmapp.lecturas

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.open
import com.example.gradinmapp.openNext
import com.example.gradinmapp.ui.lecturas.LecturaCaptureActivity
import com.example.gradinmapp.ui.lecturas.LecturasActivity
import com.example.gradinmapp.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LecturasTest : BackendTest() {
    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Loaded from the test classpath resources.
     */
    private val meter = File(javaClass.getResource("/meter.png")!!.toURI())

    /** Each unit's row, bound as the list shows it: "Dpto 102 | <estado>". */
    private fun filas(a: Activity): List<Pair<String, View>> {
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        val ad = rv.adapter as LecturasActivity.Adapter
        // Binds each position into a new holder, so all rows are read whatever the RecyclerView
        // has laid out; the pair also carries the row's view for clicking.
        return (0 until ad.itemCount).map { i ->
            val h = ad.onCreateViewHolder(rv, 0).also { ad.onBindViewHolder(it, i) }
            "${h.b.codigo.text} | ${h.b.estadoLectura.text}" to h.itemView
        }
    }

    private fun hint(a: Activity) = a.findViewById<TextView>(R.id.hintText).text.toString()

    /**
     * Taps save and returns the latest toast, or null when none has been shown.
     */
    private fun guardar(cap: Activity): CharSequence? {
        cap.findViewById<View>(R.id.btnGuardar).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun conserjeRecordsAReadingFromTheMeterPhoto() {
        val main = openNext(signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)).get()
        main.findViewById<View>(R.id.cardLecturas).performClick()
        val ctl = openNext(main)
        val lista = ctl.get()
        val spinner = lista.findViewById<Spinner>(R.id.spinnerPeriodo)
        assertEquals(18, spinner.adapter.count)
        val periodo = spinner.selectedItem as String
        // Waits until the summary names the selected period, so the counts below belong to it.
        waitFor { hint(lista).startsWith("Periodo $periodo") }
        assertTrue(hint(lista).contains("Completos 0 · Sin foto 0 · Pendientes 3"))
        // Position 1 is unit 102, still pending and showing its previous reading.
        assertEquals("Dpto 102 | Pendiente · ant. 980.500 — tocar para registrar", filas(lista)[1].first)

        filas(lista)[1].second.performClick()
        val capCtl = openNext(lista)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        capCtl.get().findViewById<View>(R.id.btnFoto).performClick()
        // The capture request is taken before the screen is recreated, because its requestCode is
        // needed to deliver the result afterwards.
        val pedido = shadowOf(capCtl.get()).nextStartedActivityForResult
        val req = pedido.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.action)
        val salida = req.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the meter picture to the output Uri the intent asked for, which is what a camera
        // app does before returning.
        app.contentResolver.openOutputStream(salida)!!.use { meter.inputStream().copyTo(it) }
        // The screen is recreated (a rotation) while the camera app is open.
        val cap = capCtl.recreate().get() as ComponentActivity
        cap.activityResultRegistry.dispatchResult(pedido.requestCode, Activity.RESULT_OK, null)
        val lectura = cap.findViewById<EditText>(R.id.lecturaActual)
        waitFor { lectura.text.isNotEmpty() }
        // The reading read from the photo is shown with three decimals.
        assertEquals("1234.000", lectura.text.toString())

        guardar(cap)
        waitFor { cap.isFinishing }
        val l = backend.lecturas().single { it.unidadId == "uni-2" }
        // The stored reading keeps the OCR value and confidence beside the saved value, and is not
        // marked as edited by hand because the filled value was kept.
        assertEquals(listOf(periodo, 1234.0, 1234.0, 92.0, false), listOf(l.periodo, l.valor, l.ocrValor, l.ocrConfianza, l.ocrEditadoManual))
        assertTrue(l.foto!!.isNotEmpty())

        // Pausing and resuming the list makes it load the period again, as the updated counts
        // show.
        ctl.pause().resume()
        waitFor { hint(lista).contains("Completos 1 · Sin foto 0 · Pendientes 2") }
        assertEquals("Dpto 102 | ✓ Completo (lectura + foto)", filas(lista)[1].first)

        // The month before: the seeded reading of 101 has no photo.
        spinner.setSelection(1)
        waitFor { hint(lista).startsWith("Periodo ${spinner.selectedItem}") }
        assertTrue(hint(lista).contains("Completos 0 · Sin foto 1 · Pendientes 2"))
        assertEquals("Dpto 101 | ⚠ Lectura sin foto — vuelve a subir con foto", filas(lista)[0].first)
    }

    @Test
    fun captureRefusesNoReadingNoPhotoAndAReadingBelowThePreviousOne() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        val cap = open(Intent(app, LecturaCaptureActivity::class.java).putExtra("unidadId", "uni-3")
            .putExtra("codigo", "201").putExtra("periodo", "2024-05").putExtra("anterior", 1502.25)).get()
        val lectura = cap.findViewById<EditText>(R.id.lecturaActual)
        // The checks run in order: an empty reading is refused before the missing photo is.
        assertEquals("Ingresa la lectura actual", guardar(cap))
        lectura.setText("1600")
        assertEquals("Debes tomar o elegir la foto del contómetro antes de guardar", guardar(cap))
        // Clearing the field lets the wait below detect when the photo has filled it.
        lectura.setText("")

        // Camera permission refused: the photo comes from the gallery.
        cap.findViewById<View>(R.id.btnFoto).performClick()
        val perm = shadowOf(cap).lastRequestedPermission
        // Answers the permission request with a denial, after which the screen asks for a picture
        // from the gallery instead of the camera.
        cap.onRequestPermissionsResult(perm.requestCode, perm.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val req = shadowOf(cap).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, req.action)
        shadowOf(cap).receiveResult(req, Activity.RESULT_OK, Intent().setData(Uri.fromFile(meter)))
        waitFor { lectura.text.isNotEmpty() }
        // The reading filled from the photo is below the previous 1502.25, which the refusal shows
        // with three decimals.
        assertEquals("La actual no puede ser menor que la anterior (1502.250)", guardar(cap))
        // The backend still holds a single reading, so none of the refused saves stored one.
        assertEquals(1, backend.lecturas().size)
    }
}
