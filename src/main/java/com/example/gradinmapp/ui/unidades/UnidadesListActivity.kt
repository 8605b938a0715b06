/*
 * Shows the units of one type that belong to the active property, as a list of cards. onCreate
 * reads the title and type extras and needs a property id and an access token from SessionStore,
 * or it closes. It then fetches the units on the IO dispatcher inside lifecycleScope. Back on the
 * main thread it hides the spinner, then shows an error toast, the empty message or the cards.
 */
package com.example.gradinmapp.ui.unidades

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.ui.common.ListCardAdapter
import com.example.gradinmapp.ui.common.ListCardItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Vista genérica de unidades por tipo del inmueble activo.
 *
 * Llega con extras:
 *   - "title" : String (lo que se ponga en la toolbar)
 *   - "tipo"  : "DEPARTAMENTO" | "COCHERA" | "DEPOSITO"   (default DEPARTAMENTO)
 */
class UnidadesListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_simple)

        val title = intent.getStringExtra("title") ?: "Unidades"
        val tipo  = intent.getStringExtra("tipo")  ?: "DEPARTAMENTO"

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        val inmuebleId = SessionStore.activoInmuebleId
        val token = SessionStore.accessToken
        // A missing or blank value shows a toast and finishes, and the return skips all view
        // setup, so no request is sent.
        if (inmuebleId.isNullOrBlank() || token.isNullOrBlank()) {
            Toast.makeText(this, "Selecciona un inmueble", Toast.LENGTH_LONG).show(); finish(); return
        }

        val progress = findViewById<ProgressBar>(R.id.progress)
        val emptyText = findViewById<TextView>(R.id.emptyText)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        // The click handler is empty, so tapping a card does nothing.
        val adapter = ListCardAdapter { }
        recycler.adapter = adapter

        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The call runs off the main thread, and the code after withContext resumes on
            // lifecycleScope's main dispatcher, so it can touch the views; the coroutine is
            // cancelled when the activity is destroyed.
            val r = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/unidades?inmuebleId=$inmuebleId&tipo=$tipo", token)
            }
            // The spinner is hidden before the result is checked, so it also goes away on failure.
            progress.visibility = View.GONE
            if (!r.ok) {
                // The server's "error" text is shown when present, otherwise "Error".
                Toast.makeText(this@UnidadesListActivity, r.body.optString("error", "Error"), Toast.LENGTH_LONG).show()
                return@launch
            }
            val unidades = mutableListOf<org.json.JSONObject>()
            val arr = r.body.optJSONArray("unidades")
            // A response without a "unidades" array gives an empty list, which shows the empty
            // message.
            if (arr != null) for (i in 0 until arr.length()) unidades.add(arr.getJSONObject(i))

            emptyText.visibility = if (unidades.isEmpty()) View.VISIBLE else View.GONE
            emptyText.text = if (unidades.isEmpty()) "Sin unidades de este tipo" else ""

            adapter.submit(unidades.map { u ->
                val codigo = u.optString("codigo")
                // Blank owners show as a dash.
                val props = u.optString("propietarios").ifBlank { "—" }
                // Any type other than COCHERA or DEPOSITO uses the floor. For example, code "C-3"
                // with parking number "12" gives "C-3 · 12", floor "4" gives "Piso 4", and a blank
                // value leaves just the code.
                val sub = when (tipo) {
                    "COCHERA" -> u.optString("nroEstacionamiento").ifBlank { "" }
                    "DEPOSITO" -> u.optString("nroDeposito").ifBlank { "" }
                    else -> u.optString("piso").let { if (it.isBlank()) "" else "Piso $it" }
                }
                ListCardItem(
                    id = u.optString("id"),
                    title = if (sub.isNotBlank()) "$codigo · $sub" else codigo,
                    subtitle = props
                )
            })
        }
    }
}
