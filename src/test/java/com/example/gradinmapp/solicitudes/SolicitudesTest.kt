/*
 * Lists the resident's requests and submits a new one from the form that the list's button opens.
 * Blank input must be refused with a toast while the form stays open. A valid submission must
 * close the form with RESULT_OK, and the reloaded list must show the new entry on top.
 */
package com.example.gradinmapp.solicitudes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.cards
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.solicitudes.SolicitudesActivity
import com.example.gradinmapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SolicitudesTest : BackendTest() {
    @Test
    fun listsSendsANewRequestAndReloads() {
        signIn(StubBackend.RESIDENTE_EMAIL, StubBackend.RESIDENTE_PASSWORD)
        val lista = open(Intent(RuntimeEnvironment.getApplication(), SolicitudesActivity::class.java)).get()
        waitFor { cards(lista).isNotEmpty() }
        assertEquals(listOf("Fuga en el baño | Hay una fuga de agua bajo el lavatorio del baño principal. | EN_PROCESO · mantenimiento"), cards(lista))

        lista.findViewById<View>(R.id.btnNueva).performClick()
        val pedido = shadowOf(lista).nextStartedActivity
        val nueva = open(pedido).get()
        // The category is always left blank, and the final assertion expects the saved request to
        // show general.
        fun enviar(titulo: String, descripcion: String) {
            nueva.findViewById<EditText>(R.id.inputTitulo).setText(titulo)
            nueva.findViewById<EditText>(R.id.inputCategoria).setText(" ")
            nueva.findViewById<EditText>(R.id.inputDescripcion).setText(descripcion)
            nueva.findViewById<View>(R.id.btnEnviar).performClick()
            // Idles the main looper so the toast or the request has been posted before anything is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // One case has a blank title and the other a blank description. Each must keep the form
        // open and show the same toast.
        for ((t, d) in listOf(" " to "Se cayó", "Luz" to "  ")) {
            enviar(t, d)
            assertEquals("Completa título y descripción", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(nueva.isFinishing)

        enviar("Foco quemado", "El foco del pasillo no enciende.")
        waitFor { nueva.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(nueva).resultCode)
        // The result is delivered by hand, because Robolectric does not route it from the form
        // back to the list.
        shadowOf(lista).receiveResult(pedido, Activity.RESULT_OK, null)
        waitFor { cards(lista).size == 2 }
        // The newest request comes first, ahead of the seeded one.
        assertEquals("Foco quemado | El foco del pasillo no enciende. | PENDIENTE · general", cards(lista)[0])
    }
}
