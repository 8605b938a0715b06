/*
 * Shows the requests for the session's active property as a card list and reloads it after a new
 * one is created. onCreate sets up the toolbar, the list adapter and the floating button, then
 * calls cargar. cargar fetches JSON on the IO dispatcher and, back on the main thread, refills
 * items and passes the adapter mapped cards. Tapping a card looks up its full object in items by
 * id to build a detail dialog.
 */
package com.example.gradinmapp.ui.solicitudes

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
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

class SolicitudesActivity : AppCompatActivity() {
    private lateinit var progress: ProgressBar
    private lateinit var empty: TextView
    private lateinit var adapter: ListCardAdapter
    /**
     * Holds the raw request objects from the last successful load. It is cleared and refilled on
     * each success, so a failed request leaves the previous contents in place.
     */
    private val items = mutableListOf<JSONObject>()

    /**
     * Reloads only when the creation screen returns RESULT_OK; any other result code leaves the
     * list as it is.
     */
    private val nuevaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { if (it.resultCode == RESULT_OK) cargar() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_simple)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Solicitudes"
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        progress = findViewById(R.id.progress)
        empty = findViewById(R.id.emptyText)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = ListCardAdapter { card ->
            val o = items.firstOrNull { it.optString("id") == card.id } ?: return@ListCardAdapter
            AlertDialog.Builder(this)
                .setTitle(o.optString("titulo"))
                .setMessage("${o.optString("categoria")} · ${o.optString("estado")}\n\n${o.optString("descripcion")}")
                .setPositiveButton("Cerrar", null).show()
        }
        recycler.adapter = adapter

        findViewById<com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton>(R.id.btnNueva).apply {
            visibility = android.view.View.VISIBLE
            text = "Nueva solicitud"
            setOnClickListener { nuevaLauncher.launch(Intent(this@SolicitudesActivity, SolicitudNuevaActivity::class.java)) }
        }

        cargar()
    }

    private fun cargar() {
        // Without an access token nothing loads and the spinner is never shown.
        val token = SessionStore.accessToken ?: return
        val id = SessionStore.activoInmuebleId
        // With no active property the screen shows a long toast and closes without loading.
        if (id.isNullOrBlank()) { Toast.makeText(this, "Selecciona un inmueble", Toast.LENGTH_LONG).show(); finish(); return }
        progress.visibility = ProgressBar.VISIBLE
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) { ApiClient.getJson("/api/mobile/solicitudes?inmuebleId=$id", token) }
            // The spinner is hidden before the ok check, so it also disappears when the request
            // fails.
            progress.visibility = ProgressBar.GONE
            // Shows "Error" when the response body has no error field.
            if (!r.ok) { Toast.makeText(this@SolicitudesActivity, r.body.optString("error", "Error"), Toast.LENGTH_LONG).show(); return@launch }
            items.clear()
            val arr = r.body.optJSONArray("items")
            // A missing items array leaves the list empty, which shows the empty message.
            if (arr != null) for (i in 0 until arr.length()) items += arr.getJSONObject(i)

            empty.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            empty.text = "Sin solicitudes. Toca «Nueva solicitud» para crear una."
            // The subtitle is cut to its first 120 characters; meta joins state and category with
            // a middle dot.
            adapter.submit(items.map {
                ListCardItem(
                    id = it.optString("id"),
                    title = it.optString("titulo"),
                    subtitle = it.optString("descripcion").take(120),
                    meta = "${it.optString("estado")} · ${it.optString("categoria")}",
                    raw = it,
                )
            })
        }
    }
}
