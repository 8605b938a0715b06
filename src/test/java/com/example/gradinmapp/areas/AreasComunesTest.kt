/*
 * Covers the common-areas screen end to end against StubBackend. An admin creates, renames and
 * deletes areas through the toolbar menu and per-card dialogs. A resident reads an area's details,
 * books it and reports payment. Each step acts on the UI, then checks both the shown cards and the
 * backend's own lists read through ApiClient.
 */
package com.example.gradinmapp.areas

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.cards
import com.example.gradinmapp.clickCard
import com.example.gradinmapp.edits
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.areas.AreasComunesActivity
import com.example.gradinmapp.ui.inmuebles.InmueblePickerActivity
import com.example.gradinmapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AreasComunesTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Always the latest dialog, so each helper acts on whatever dialog the previous step opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun ok() = dialog().getButton(BUTTON_POSITIVE).performClick().also { idle() }
    /**
     * Menu item id 0 opens the screen's main dialog: a new-area form for the admin, and the
     * reservation list for the resident.
     */
    private fun menu(a: AreasComunesActivity) = a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun get(path: String, key: String): List<JSONObject> {
        // Runs on the test thread with the signed-in session's token, and throws if the answer
        // lacks the named array.
        val arr = ApiClient.getJson(path, SessionStore.accessToken!!).body.getJSONArray(key)
        return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    private fun areas() = get("/api/mobile/areas-comunes?inmuebleId=inm-1", "areas").associateBy { it.getString("nombre") }

    @Test
    fun adminCreatesEditsAndDeletesAnArea() {
        signIn(StubBackend.ADMIN_EMAIL, StubBackend.ADMIN_PASSWORD)
        // Choosing the building first sets the active building that the areas screen loads.
        clickCard(open(Intent(app, InmueblePickerActivity::class.java)).get(), "Residencial Los Olivos")
        val a = open(Intent(app, AreasComunesActivity::class.java)).get() as AreasComunesActivity
        waitFor { cards(a).isNotEmpty() }
        assertTrue("Gimnasio | Sin costo / consultar admin · Inactiva" in cards(a))
        fun nueva(nombre: String) {
            menu(a)
            // Fields 0 and 3 are the name and the rate. The comma decimal 25,5 must be stored as
            // 25.5 and shown as 25.50.
            edits(dialog()).let { it[0].setText(nombre); it[3].setText("25,5") }
            ok()
        }
        // A one-letter name padded with spaces is refused with a toast, and no area is created, as
        // the count staying at 3 shows.
        nueva(" P ")
        assertEquals("Ingresa el nombre del área", ShadowToast.getTextOfLatestToast())
        assertEquals(3, areas().size)

        nueva("Piscina")
        waitFor { "Piscina | Tarifa S/ 25.50" in cards(a) }
        assertEquals(25.5, areas().getValue("Piscina").getDouble("tarifa"), 0.0)

        clickCard(a, "Piscina")
        // Item 0 of the card's action list opens the edit form. Item 1, used further down, deletes
        // after a confirmation that ok accepts.
        dialog().listView.performItemClick(null, 0, 0)
        edits(dialog())[0].setText("Piscina temperada")
        ok()
        waitFor { "Piscina temperada | Tarifa S/ 25.50" in cards(a) }
        // The rename must keep the rate that was not edited.
        assertEquals(25.5, areas().getValue("Piscina temperada").getDouble("tarifa"), 0.0)

        clickCard(a, "Piscina temperada")
        dialog().listView.performItemClick(null, 1, 1)
        ok()
        waitFor { cards(a).size == 3 }
        assertEquals(setOf("Salón de usos múltiples", "Zona de parrillas", "Gimnasio"), areas().keys)
    }

    @Test
    fun residentReadsBooksSeesAndPaysAReservation() {
        signIn(StubBackend.RESIDENTE_EMAIL, StubBackend.RESIDENTE_PASSWORD)
        val a = open(Intent(app, AreasComunesActivity::class.java)).get() as AreasComunesActivity
        waitFor { cards(a).isNotEmpty() }
        menu(a)
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("Todavía no tienes reservas registradas.", message())

        // Each booking opens the area's details, accepts them, keeps the date picker's default
        // date, then fills the start time and the notes.
        fun reservar(inicio: String): String {
            clickCard(a, "Salón de usos múltiples")
            val detalle = message()
            ok()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(BUTTON_POSITIVE).performClick()
            idle()
            edits(dialog()).let { it[0].setText(inicio); it[2].setText("Cumpleaños") }
            ok()
            return detalle
        }
        // A start of 9:00 lacks a two-digit hour, so a toast refuses it and no reservation is
        // made.
        val detalle = reservar("9:00")
        listOf("Capacidad: 40 personas", "Tarifa: S/ 150.00", "Depósito: S/ 200.00", "Lunes: 09:00 – 22:00")
            .forEach { assertTrue(detalle, it in detalle) }
        assertEquals("Usa horas válidas en formato HH:MM", ShadowToast.getTextOfLatestToast())
        val reservas = { get("/api/mobile/reservas-area?unidadId=uni-1", "reservas") }
        assertEquals(0, reservas().size)

        reservar("10:00")
        // A valid start creates a single reservation that waits for payment and keeps the typed
        // notes.
        waitFor { dialog().listView != null }
        assertTrue(dialog().listView.adapter.getItem(0).toString().endsWith("10:00–12:00 · Pendiente de pago"))
        val r = reservas().single()
        assertEquals("PENDIENTE_PAGO", r.getString("estado"))
        assertEquals("Cumpleaños", r.getString("notas"))

        dialog().listView.performItemClick(null, 0, 0)
        // The total of 350.00 is the 150.00 rate plus the 200.00 deposit listed in the details.
        assertTrue(message().contains("Total: S/ 350.00"))
        ok()
        // Confirming marks the reservation paid on the server; the list then shows it as reported.
        waitFor { reservas().single().getString("estado") == "PAGO_REALIZADO" }
        waitFor { dialog().listView?.adapter?.getItem(0)?.toString()?.endsWith("Pago informado") == true }
    }
}
