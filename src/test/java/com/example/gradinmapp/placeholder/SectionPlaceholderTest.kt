/*
 * Checks that the placeholder screen, opened with a title and an action extra, shows a message
 * that begins with the text expected for that action. Each case starts its own activity, so the
 * cases cannot affect one another.
 */
package com.example.gradinmapp.placeholder

import android.content.Intent
import android.widget.TextView
import com.example.gradinmapp.R
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.placeholder.SectionPlaceholderActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SectionPlaceholderTest {
    @Test
    fun eachActionShowsItsText() {
        // Each triple holds a title, an action key and the prefix the message must start with.
        // Only the prefix is compared, so text after it may change without breaking the test. The
        // Caja case expects both the quoted title and the raw action key to appear in the message.
        val casos = listOf(
            Triple("Informe de asistencia", "informes.asistencia", "«Informe de asistencia»\n\nLos informes detallados están disponibles en el CRM web"),
            Triple("Emitir recibos", "recibos.emitir", "Emitir recibos se hace desde el CRM web"),
            Triple("Gastos", "registros.gastos", "«Gastos» se gestiona en el CRM web."),
            Triple("Trabajadores", "trabajadores", "La gestión de trabajadores (alta, vistas, horarios) está en el CRM web."),
            Triple("Caja", "finanzas.caja", "«Caja» (finanzas.caja)\n\nSección alineada al CRM."),
        )
        for ((title, action, texto) in casos) {
            val a = open(Intent(RuntimeEnvironment.getApplication(), SectionPlaceholderActivity::class.java)
                .putExtra("title", title).putExtra("action", action)).get()
            val msg = a.findViewById<TextView>(R.id.message).text.toString()
            // Passing msg as the assertion message prints the full text when the prefix does not
            // match.
            assertTrue(msg, msg.startsWith(texto))
        }
    }
}
