/*
 * Lets the user create a maintenance request for the active property. It reads a title, a category
 * and a description, then posts them as JSON with the session token. Validation and the
 * SessionStore checks all happen inside the send button's click handler, and only then does the
 * network call start on the IO dispatcher. On success the screen returns RESULT_OK to its caller
 * and closes. On failure it stays open and keeps what the user typed.
 */
package com.example.gradinmapp.ui.solicitudes

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SolicitudNuevaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solicitud_nueva)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
        val inputTitulo = findViewById<TextInputEditText>(R.id.inputTitulo)
        val inputCategoria = findViewById<TextInputEditText>(R.id.inputCategoria)
        val inputDescripcion = findViewById<TextInputEditText>(R.id.inputDescripcion)
        val progress = findViewById<ProgressBar>(R.id.progress)
        val btnEnviar = findViewById<MaterialButton>(R.id.btnEnviar)

        // The inputs are read when the button is tapped, not when the screen is created, so the
        // user's latest edits are what gets sent.
        btnEnviar.setOnClickListener {
            val titulo = inputTitulo.text?.toString()?.trim().orEmpty()
            // The category is optional. Input of only spaces trims to "", which becomes "general".
            val categoria = inputCategoria.text?.toString()?.trim().orEmpty().ifBlank { "general" }
            val descripcion = inputDescripcion.text?.toString()?.trim().orEmpty()
            // Title and description are required, and a value of only spaces counts as empty
            // because it has already been trimmed.
            if (titulo.isBlank() || descripcion.isBlank()) {
                Toast.makeText(this, "Completa título y descripción", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // If there is no token, the tap is ignored without any message.
            val token = SessionStore.accessToken ?: return@setOnClickListener
            val inmuebleId = SessionStore.activoInmuebleId
            // With no active property there is nowhere to file the request, so the screen closes
            // instead of letting the user keep editing.
            if (inmuebleId.isNullOrBlank()) {
                Toast.makeText(this, "Selecciona un inmueble", Toast.LENGTH_LONG).show()
                finish()
                return@setOnClickListener
            }
            progress.visibility = View.VISIBLE
            // Disabling the button while the request is running stops repeated taps from posting
            // duplicates. It is enabled again below, whatever the outcome.
            btnEnviar.isEnabled = false
            lifecycleScope.launch {
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.postJson(
                        "/api/mobile/solicitudes",
                        JSONObject()
                            .put("inmuebleId", inmuebleId)
                            .put("titulo", titulo)
                            .put("categoria", categoria)
                            .put("descripcion", descripcion),
                        token
                    )
                }
                progress.visibility = View.GONE
                btnEnviar.isEnabled = true
                // On error the screen stays open and keeps the fields filled, so the user can
                // retry. The server's "error" text is shown when the response has one.
                if (!resp.ok) {
                    Toast.makeText(
                        this@SolicitudNuevaActivity,
                        resp.body.optString("error", "No se pudo crear"),
                        Toast.LENGTH_LONG
                    ).show()
                    return@launch
                }
                Toast.makeText(this@SolicitudNuevaActivity, "Solicitud enviada", Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the caller that a request was created, for example so it can
                // refresh its list.
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
