/*
 * Robolectric test of the monthly shift calendar for the conserje, with the stub backend's clock
 * fixed to a chosen day. The helpers read the month grid back as a map from day number to cell
 * view, find which cells carry the today background, and move a month and wait for the progress
 * view to hide. The test walks the current month, one day's detail dialog and the months around
 * it. It then holds one month's answer back with two latches, to check that a late answer for a
 * month already left leaves the newer month on screen.
 */
package com.example.gradinmapp.horario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.horario.HorarioActivity
import com.example.gradinmapp.waitFor
import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters.nextOrSame
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HorarioTest : BackendTest() {
    private fun txt(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun txt(a: Activity, id: Int) = txt(a.window.decorView, id)
    /**
     * Month name in Spanish, e.g. "mayo"; callers capitalise the first letter to match the header.
     */
    private fun mes(f: LocalDate) = f.month.getDisplayName(TextStyle.FULL, Locale("es"))

    /** The day cells of the month grid, by day number. */
    private fun dias(a: Activity): Map<Int, View> {
        val g = a.findViewById<GridLayout>(R.id.gridCalendario)
        // Keeps only children with a day-number view, so any grid child without one is left out of
        // the map.
        return (0 until g.childCount).map { g.getChildAt(it) }.filter { it.findViewById<View>(R.id.txtDayNum) != null }
            .associateBy { txt(it, R.id.txtDayNum).toInt() }
    }

    /**
     * A day counts as marked only when its cell background was created from the today drawable.
     */
    private fun marcados(a: Activity) = dias(a).filterValues {
        shadowOf(it.findViewById<View>(R.id.cellRoot).background).createdFromResId == R.drawable.bg_cal_day_today
    }.keys

    /** Moves a month with [boton] and waits for the grid to be repainted. */
    private fun cambiar(a: Activity, boton: Int) {
        a.findViewById<View>(boton).performClick()
        // The click shows the progress view and the new month's answer hides it again, so waiting
        // for GONE means the grid has been rebuilt.
        waitFor { a.findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    @Test
    fun muestraElMesConTurnosHoyYElDetalleOrdenadoDeUnDia() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        // The server's today: a Tuesday of the phone's month (the conserje works days and rests on Sundays).
        val hoy = LocalDate.now().withDayOfMonth(1).with(nextOrSame(DayOfWeek.TUESDAY))
        // Noon in the backend's zone on that day, so the server's today does not depend on when
        // the test runs.
        backend.clock = Clock.fixed(hoy.atTime(12, 0).atZone(StubBackend.ZONA).toInstant(), StubBackend.ZONA)
        val h = open(Intent(RuntimeEnvironment.getApplication(), HorarioActivity::class.java)).get()
        waitFor { dias(h).isNotEmpty() }
        assertEquals("${mes(hoy).replaceFirstChar { it.uppercase() }} ${hoy.year}", txt(h, R.id.txtMes))
        assertEquals("Hoy: Día", txt(h, R.id.txtMiTurno))
        assertEquals("Día 07:00–19:00 · Noche 19:00–07:00", txt(h, R.id.txtConfig))
        val celdas = dias(h)
        // Keys come out from 1 to the month's length in order, with no gaps or duplicates.
        assertEquals((1..hoy.lengthOfMonth()).toList(), celdas.keys.toList())
        // Weeks start on Monday: a month starting on Wednesday (value 3) must have day 1 as the
        // grid child at index 2.
        assertEquals(hoy.withDayOfMonth(1).dayOfWeek.value - 1, h.findViewById<GridLayout>(R.id.gridCalendario).indexOfChild(celdas[1]))
        celdas.values.forEach { assertEquals("1 día\n1 noche\n1 desc.", txt(it, R.id.txtDaySummary)) }
        // Only today is marked.
        assertEquals(setOf(hoy.dayOfMonth), marcados(h))

        // Sunday: the rest-day relief covers the conserje; shifts sort by type, then by name.
        val domingo = hoy.withDayOfMonth(1).with(nextOrSame(DayOfWeek.SUNDAY))
        celdas.getValue(domingo.dayOfMonth).findViewById<View>(R.id.cellRoot).performClick()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("Domingo ${domingo.dayOfMonth} de ${mes(domingo)} de ${domingo.year}", txt(d.window!!.decorView, R.id.txtDialogFecha))
        val rv = d.findViewById<RecyclerView>(R.id.listTurnos)
        @Suppress("UNCHECKED_CAST")
        val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each row is bound into a fresh holder, so every row is read without depending on what
        // the RecyclerView laid out; hidden fields are left out of the joined text.
        val filas = (0 until ad.itemCount).map { i ->
            val v = ad.onCreateViewHolder(rv, 0).also { ad.onBindViewHolder(it, i) }.itemView
            listOf(R.id.txtNombre, R.id.txtTipo, R.id.txtCubre).map { v.findViewById<TextView>(it) }
                .filter { it.visibility == View.VISIBLE }.joinToString(" | ") { it.text }
        }
        // Cobertura sorts before Noche and Noche before Descanso, and the relief row also names
        // the person it covers.
        assertEquals(listOf("Luis Huamán · descansero | Cobertura | Cubre a Juan Pérez", "Pedro Ramos | Noche", "Juan Pérez | Descanso"), filas)
        d.dismiss()

        cambiar(h, R.id.btnMesPrev)
        val antes = hoy.minusMonths(1)
        assertEquals("${mes(antes).replaceFirstChar { it.uppercase() }} ${antes.year}", txt(h, R.id.txtMes))
        assertEquals(antes.lengthOfMonth(), dias(h).size)
        // The previous month contains no today, so nothing is marked and the own-shift line asks
        // to return to the current month.
        assertEquals(emptySet<Int>(), marcados(h))
        assertEquals("Cambia al mes actual para ver tu turno de hoy.", txt(h, R.id.txtMiTurno))
        // Two moves forward: back to the current month, then one past it.
        cambiar(h, R.id.btnMesNext)
        cambiar(h, R.id.btnMesNext)
        val despues = hoy.plusMonths(1)
        assertEquals("${mes(despues).replaceFirstChar { it.uppercase() }} ${despues.year}", txt(h, R.id.txtMes))
        assertEquals(despues.lengthOfMonth(), dias(h).size)

        // The answer for a month already left behind comes after the next month's: it repaints nothing.
        val retenida = CountDownLatch(1)
        val suelta = CountDownLatch(1)
        // Only the first request after this point is held: it counts retenida down, which the test
        // waits on, and blocks until suelta is released; later requests pass because the count is
        // already zero.
        backend.alRecibir = { if (retenida.count > 0) { retenida.countDown(); suelta.await() } }
        // Starts the move to two months ahead, whose answer is the one held.
        h.findViewById<View>(R.id.btnMesNext).performClick()
        retenida.await()
        // Moves to three months ahead; this answer arrives while the earlier one is still held.
        cambiar(h, R.id.btnMesNext)
        // Releases the held answer for two months ahead, which now arrives after the newer one.
        suelta.countDown()
        // Idles the main looper repeatedly for about a second, so the late answer has time to
        // arrive and run any callbacks it posts.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val ultimo = hoy.plusMonths(3)
        // The header and grid still show three months ahead.
        assertEquals("${mes(ultimo).replaceFirstChar { it.uppercase() }} ${ultimo.year}", txt(h, R.id.txtMes))
        assertEquals(ultimo.lengthOfMonth(), dias(h).size)
        dias(h).values.forEach { assertEquals("1 día\n1 noche\n1 desc.", txt(it, R.id.txtDaySummary)) }
    }
}
