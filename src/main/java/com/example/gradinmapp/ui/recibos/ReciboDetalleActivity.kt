/*
 * Loads one receipt from the mobile API, using the id in the starting intent. It shows the
 * receipt's HTML in a WebView, enables a button that opens its PDF in another app, and starts the
 * payment screen for the same id. cargar runs at creation and again whenever the payment screen
 * returns RESULT_OK, so the screen follows the server's state after a payment.
 */
package com.example.gradinmapp.ui.recibos

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityReciboDetalleBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detalle de un recibo (extra "reciboId"): su HTML, el PDF y el registro de pago.
 */
class ReciboDetalleActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReciboDetalleBinding
    private var reciboId: String = ""
    /**
     * Empty until a load succeeds; the PDF button stays disabled while it is blank.
     */
    private var pdfUrl: String = ""

    /** Tras registrar un pago se recarga el recibo, ya que su estado cambia. */
    private val pagoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) cargar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReciboDetalleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra leaves the id blank, and cargar then closes the screen.
        reciboId = intent.getStringExtra("reciboId") ?: ""
        binding.toolbar.title = "Recibo"
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnPdf.isEnabled = false
        binding.btnPdf.setOnClickListener { abrirPdf() }
        binding.btnPago.setOnClickListener {
            pagoLauncher.launch(Intent(this, RegistrarPagoActivity::class.java).putExtra("reciboId", reciboId))
        }
        cargar()
    }

    private fun cargar() {
        val token = SessionStore.accessToken
        // Checked on every call, including reloads after a payment, so a session cleared in the
        // meantime also closes the screen.
        if (token.isNullOrBlank() || reciboId.isBlank()) {
            Toast.makeText(this, "Sesión o recibo inválido", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Only the request runs on the IO dispatcher. The rest of the block resumes on the
            // main thread, and lifecycleScope cancels it if the activity is destroyed first.
            val res = withContext(Dispatchers.IO) { ApiClient.getJson("/api/mobile/recibos/$reciboId", token) }
            binding.progress.visibility = View.GONE
            val r = res.body.optJSONObject("recibo")
            // A failed status, or a body without a recibo object, shows the server's error text,
            // or "Error" when there is none. Whatever was shown before stays on screen.
            if (!res.ok || r == null) {
                Toast.makeText(this@ReciboDetalleActivity, res.body.optString("error", "Error"), Toast.LENGTH_LONG).show()
                return@launch
            }
            binding.toolbar.title = "Recibo ${r.optString("periodo")}"
            pdfUrl = r.optString("pdfUrl")
            binding.btnPdf.isEnabled = pdfUrl.isNotBlank()
            // Passing the API base as the base URL lets relative links in the HTML resolve against
            // the server.
            binding.webRecibo.loadDataWithBaseURL(ApiClient.baseUrl, r.optString("html"), "text/html", "UTF-8", null)
        }
    }

    private fun abrirPdf() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.fullUrl(pdfUrl))))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, "No hay una app para abrir el PDF", Toast.LENGTH_LONG).show()
        }
    }
}
