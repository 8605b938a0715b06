/*
 * Shows the receipts for the active property as a list of cards, reading the property id and
 * access token from SessionStore and fetching them once when the screen is created. The request
 * runs on the IO dispatcher inside lifecycleScope, and the view updates happen back on the main
 * thread. Each parsed JSON item is kept in items and mapped to a ListCardItem for ListCardAdapter.
 * Tapping a card opens ReciboDetalleActivity with that card's id.
 */
package com.example.gradinmapp.ui.recibos

import android.content.Intent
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
import org.json.JSONObject

class RecibosActivity : AppCompatActivity() {
    /**
     * Holds the JSON objects from the last successful response. It is cleared before refilling, so
     * the adapter is only ever given the current server list.
     */
    private val items = mutableListOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_simple)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Recibos"
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
        val progress = findViewById<ProgressBar>(R.id.progress)
        val empty = findViewById<TextView>(R.id.emptyText)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        // The card id comes from the receipt's "id" field and is passed on as the "reciboId"
        // extra, so the detail screen depends on the mapping below filling id.
        val adapter = ListCardAdapter { card ->
            startActivity(
                Intent(this, ReciboDetalleActivity::class.java)
                    .putExtra("reciboId", card.id)
            )
        }
        recycler.adapter = adapter

        val inmuebleId = SessionStore.activoInmuebleId
        val token = SessionStore.accessToken
        // Both values go into the request, so without either one the screen closes before any
        // network call is made.
        if (inmuebleId.isNullOrBlank() || token.isNullOrBlank()) {
            Toast.makeText(this, "Selecciona inmueble e inicia sesión", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        progress.visibility = View.VISIBLE
        // Because the coroutine runs in lifecycleScope, it is cancelled if the activity is
        // destroyed before the response arrives, and no views are touched afterwards.
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/recibos?inmuebleId=$inmuebleId", token)
            }
            // The spinner is hidden before the ok check, so it also goes away on failure.
            progress.visibility = View.GONE
            if (!resp.ok) {
                Toast.makeText(this@RecibosActivity, resp.body.optString("error", "Error"), Toast.LENGTH_LONG).show()
                return@launch
            }
            items.clear()
            val arr = resp.body.optJSONArray("items")
            // If the body has no "items" array, the list stays empty and the empty text is shown.
            if (arr != null) for (i in 0 until arr.length()) items.add(arr.getJSONObject(i))
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            empty.text = "Sin recibos en este edificio"
            adapter.submit(
                items.map { o ->
                    val unidad = o.optJSONObject("unidad")
                    // For example, unidad.codigo "101" and total 85.5 give the title "Dpto 101 ·
                    // <periodo>" and the trailing text "S/ 85.50". A missing unidad shows "Dpto
                    // ?".
                    ListCardItem(
                        id = o.optString("id"),
                        title = "Dpto ${unidad?.optString("codigo") ?: "?"} · ${o.optString("periodo")}",
                        subtitle = "Estado ${o.optString("estado")}",
                        trailing = "S/ ${String.format("%.2f", o.optDouble("total"))}"
                    )
                }
            )
        }
    }
}
