/*
 * Signs in as the concierge and opens the unit list once for each unit type. Each time it checks
 * the toolbar title, taken from the title extra, and the rows shown, which come from the
 * StubBackend seed for the first property.
 */
package com.example.gradinmapp.unidades

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import com.example.gradinmapp.BackendTest
import com.example.gradinmapp.R
import com.example.gradinmapp.backend.StubBackend
import com.example.gradinmapp.cards
import com.example.gradinmapp.open
import com.example.gradinmapp.ui.unidades.UnidadesListActivity
import com.example.gradinmapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnidadesListTest : BackendTest() {
    @Test
    fun listsEachTypeWithItsNumberAndOwners() {
        signIn(StubBackend.CONSERJE_EMAIL, StubBackend.PERSONAL_PASSWORD)
        // Each key pairs the tipo extra with the title extra, and each value lists the expected
        // rows in display order.
        val esperado = mapOf(
            ("DEPARTAMENTO" to "Departamentos") to listOf("101 · Piso 1 | Rosa Quispe", "102 · Piso 1 | Mario Díaz", "201 · Piso 2 | Elena y Jorge Castro"),
            ("COCHERA" to "Cocheras") to listOf("C-01 · E-01 | Rosa Quispe"),
            ("DEPOSITO" to "Depósitos") to listOf("DP-01 · D-12 | Mario Díaz"),
        )
        for ((extras, filas) in esperado) {
            val a = open(Intent(RuntimeEnvironment.getApplication(), UnidadesListActivity::class.java)
                .putExtra("tipo", extras.first).putExtra("title", extras.second)).get()
            waitFor { cards(a).isNotEmpty() }
            assertEquals(extras.second, a.findViewById<Toolbar>(R.id.toolbar).title)
            assertEquals(filas, cards(a))
        }
    }
}
