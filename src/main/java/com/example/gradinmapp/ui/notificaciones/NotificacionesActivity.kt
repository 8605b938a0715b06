/*
 * Shows the user's notifications in a list screen, fetched once when the activity is created. A
 * coroutine on the lifecycle scope runs the GET on the IO dispatcher, then on the main thread
 * hides the spinner, builds card items from the JSON and submits them. Once the list is shown, it
 * sends a PATCH with all set to true.
 */
package com.example.gradinmapp.ui.notificaciones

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
import org.json.JSONArray
import org.json.JSONObject

class NotificacionesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_simple)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Notificaciones"
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        val token = SessionStore.accessToken
        // Without an access token the screen closes before any view or request is set up, so no
        // coroutine starts.
        if (token.isNullOrBlank()) { finish(); return }
        val progress = findViewById<ProgressBar>(R.id.progress)
        val empty = findViewById<TextView>(R.id.emptyText)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        // Tapping a card does nothing because the click lambda is empty.
        val adapter = ListCardAdapter { }
        recycler.adapter = adapter
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) { ApiClient.getJson("/api/mobile/notificaciones", token) }
            progress.visibility = View.GONE
            // On failure the toast shows the body's error string, or Error if that is absent, and
            // the list and empty text are left untouched.
            if (!res.ok) { Toast.makeText(this@NotificacionesActivity, res.body.optString("error", "Error"), Toast.LENGTH_LONG).show(); return@launch }
            // A missing items array counts as empty, so the empty message is shown.
            val arr = res.body.optJSONArray("items") ?: JSONArray()
            val items = mutableListOf<JSONObject>()
            for (i in 0 until arr.length()) items.add(arr.getJSONObject(i))
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            empty.text = "Sin notificaciones"
            // Unread notifications, where leida is false or absent, get a bullet before titulo;
            // read ones show titulo alone.
            adapter.submit(items.map { ListCardItem(it.optString("id"), (if (it.optBoolean("leida")) "" else "● ") + it.optString("titulo"), it.optString("cuerpo"), it.optString("tipo")) })
            // Mark all notifications as read once shown
            withContext(Dispatchers.IO) { ApiClient.patchJson("/api/mobile/notificaciones", JSONObject().put("all", true), token) }
        }
    }
}
