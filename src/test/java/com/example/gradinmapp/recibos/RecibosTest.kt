/*
 * Exercises the resident's receipt flow end to end against the StubBackend: the list, the detail
 * rendered in a WebView, the PDF link, and reporting a payment whose fields are filled by OCR from
 * a drawn voucher. A gallery pick is simulated by drawing text into a PNG in the cache and
 * returning its file Uri as the activity result. A second test checks that saving is refused
 * unless both an amount and a picture are present.
 */
package com.example.gradinmapp.recibos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.cards
import com.example.gradinmapp.clickCard
import com.example.gradinmapp.open
import com.example.gradinmapp.openNext
import com.example.gradinmapp.ui.recibos.RegistrarPagoActivity
import com.example.gradinmapp.waitFor
import java.io.File
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics mode makes Canvas.drawText produce real pixels in the bitmap, which the OCR then
 * has to read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecibosTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A voucher picture as the gallery hands it over: big black lines on white. */
    private fun voucher(vararg lineas: String): Uri {
        // The height grows by 130 px per line. For four lines it is 140 + 520 = 660 px, and the
        // loop below places the baselines at 130, 260, 390 and 520.
        val bmp = Bitmap.createBitmap(900, 140 + 130 * lineas.size, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp).apply { drawColor(Color.WHITE) }
        val p = Paint().apply { color = Color.BLACK; textSize = 64f; isAntiAlias = true }
        lineas.forEachIndexed { i, t -> c.drawText(t, 50f, 130f + 130 * i, p) }
        val f = File(app.cacheDir, "galeria.png")
        // Every call overwrites the same galeria.png, so a returned Uri only points at the latest
        // voucher drawn.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(f)
    }

    /** Taps "Foto del voucher" and answers the gallery with [uri]. */
    private fun elegir(pago: Activity, uri: Uri) {
        pago.findViewById<View>(R.id.btnFoto).performClick()
        // The button must start a GET_CONTENT request for a result. Answering that exact intent
        // hands the Uri back to the payment screen.
        val req = shadowOf(pago).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, req.action)
        shadowOf(pago).receiveResult(req, Activity.RESULT_OK, Intent().setData(uri))
        // Waits on the status line because OCR finishes after the result is delivered. Without
        // this wait, assertions on the input fields could run before they are filled.
        waitFor { text(pago, R.id.statusText).startsWith("OCR listo") }
    }

    @Test
    fun residentSeesReceiptOpensPdfAndPaysWithAVoucherReadByOcr() {
        val main = openNext(signIn(StubBackend.RESIDENTE_EMAIL, StubBackend.RESIDENTE_PASSWORD)).get()
        main.findViewById<View>(R.id.cardRecibos).performClick()
        val lista = openNext(main).get()
        val mes = YearMonth.now(StubBackend.ZONA)
        waitFor { cards(lista).isNotEmpty() }
        // The totals follow the StubBackend seed. The 350.00 fee plus water of 38.5 + 4 × floor 1
        // = 42.50 gives 392.50. The newer period is listed first.
        assertEquals(listOf("Dpto 101 · ${mes.minusMonths(1)} | Estado PENDIENTE | S/ 392.50",
            "Dpto 101 · ${mes.minusMonths(2)} | Estado PAGADO | S/ 392.50"), cards(lista))

        clickCard(lista, "Dpto 101 · ${mes.minusMonths(1)}")
        val detalle = openNext(lista).get()
        val web = shadowOf(detalle.findViewById<WebView>(R.id.webRecibo))
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals(ApiClient.baseUrl, web.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Total: S/ 392.50<br>Pagos informados: S/ 0.00<br>Estado: PENDIENTE"))

        detalle.findViewById<View>(R.id.btnPdf).performClick()
        val pdf = shadowOf(detalle).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        // Fetches the signed PDF link that the viewer would open, and checks only the %PDF header
        // bytes.
        assertEquals("%PDF", String(java.net.URL(pdf.dataString).readBytes().copyOf(4)))

        detalle.findViewById<View>(R.id.btnPago).performClick()
        val pago = openNext(detalle).get()
        elegir(pago, voucher("Yape", "S/ 150.00", "Operacion 12345678", "15/03/2024"))
        assertEquals("150.00", text(pago, R.id.inputMonto))
        assertEquals("12345678", text(pago, R.id.inputNro))
        assertEquals("2024-03-15", text(pago, R.id.inputFecha))
        pago.findViewById<View>(R.id.btnGuardar).performClick()
        waitFor { pago.isFinishing }
        // Calling single() also proves that exactly one payment reached the backend.
        val enviado = backend.pagos().single()
        assertEquals(listOf(150.0, "12345678", "2024-03-15"), listOf(enviado.monto, enviado.nroOperacion, enviado.fechaPago))
        assertTrue(enviado.voucher.isNotEmpty())

        // The detail gets the payment screen's result and reloads with the receipt's new state.
        val req = shadowOf(detalle).nextStartedActivityForResult.intent
        // Robolectric does not carry a result from one activity back to another, so the payment
        // screen's result code and intent are handed to the detail by hand.
        shadowOf(detalle).receiveResult(req, shadowOf(pago).resultCode, shadowOf(pago).resultIntent)
        // A payment of 150.00 against a 392.50 total leaves the receipt short, so the backend
        // reports PAGO_PARCIAL.
        waitFor { web.lastLoadDataWithBaseURL.data.contains("Estado: PAGO_PARCIAL") }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Pagos informados: S/ 150.00"))
    }

    @Test
    fun paymentWithoutAmountOrVoucherIsRefused() {
        signIn(StubBackend.RESIDENTE_EMAIL, StubBackend.RESIDENTE_PASSWORD)
        // Opened directly with receipt rec-102, skipping the list and detail screens.
        val pago = open(Intent(app, RegistrarPagoActivity::class.java).putExtra("reciboId", "rec-102")).get()
        val guardar = pago.findViewById<View>(R.id.btnGuardar)
        pago.findViewById<EditText>(R.id.inputMonto).setText("150")
        guardar.performClick()
        assertEquals("Monto e imagen son obligatorios", ShadowToast.getTextOfLatestToast())
        // Reset so that the next assertion cannot pass on this leftover toast.
        ShadowToast.reset()

        pago.findViewById<EditText>(R.id.inputMonto).setText("")
        // The voucher text holds no amount, so the cleared amount field stays empty and only the
        // picture is set.
        elegir(pago, voucher("Gracias"))
        guardar.performClick()
        assertEquals("Monto e imagen son obligatorios", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.pagos().isEmpty())
    }
}
