/*
 * Registers a payment against a receipt. The user picks a voucher image, which is copied into the
 * cache and compressed; on-device OCR then pre-fills the amount, date and operation number. Saving
 * sends those fields and the image as a multipart form. The image picker sets voucherFile, and
 * guardar refuses to send until that file exists.
 */
package com.example.gradinmapp.ui.recibos

import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.ocr.GradinmOcr

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class RegistrarPagoActivity : AppCompatActivity() {

    /**
     * Taken from the "reciboId" intent extra and sent unchanged; it becomes an empty string when
     * the extra is missing.
     */
    private var reciboId: String = ""
    private lateinit var inputMonto: EditText
    private lateinit var inputFecha: EditText
    private lateinit var inputNro: EditText
    private lateinit var status: TextView
    /** Archivo de voucher (imagen local, comprimida). Se envía aparte al servidor. */
    private var voucherFile: File? = null

    /**
     * Registered as a property initializer, so the launcher exists before the activity is started,
     * as the result API requires.
     */
    private val pickImage: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri == null) { status.text = "Sin imagen"; return@registerForActivityResult }
        lifecycleScope.launch {
            status.text = "Leyendo voucher (OCR)…"
            // Copia local comprimida (sirve para OCR y se envía como evidencia).
            val file = withContext(Dispatchers.IO) {
                // The timestamp gives each pick its own cache file, so a new pick never overwrites
                // the previous image.
                val f = File(cacheDir, "voucher_${System.currentTimeMillis()}.jpg")
                contentResolver.openInputStream(uri)?.use { ins -> f.outputStream().use { ins.copyTo(it) } }
                GradinmOcr.compressJpeg(f)
            }
            // Stored before OCR runs, so the voucher can still be saved when OCR extracts nothing.
            voucherFile = file
            // OCR on-device con los datos del voucher.
            val info = withContext(Dispatchers.IO) {
                // The result is null when the image fails to decode or the parser returns null;
                // both cases fall back to manual entry.
                GradinmOcr.decodeFile(file)?.let { GradinmOcr.parseVoucher(GradinmOcr.leerTexto(it)) }
            }
            if (info == null) {
                status.text = "Imagen lista. Completa los campos manualmente."
                return@launch
            }
            // Only empty fields are filled, so values typed before picking survive. An amount of
            // 150.5 becomes "150.50". The format uses the default locale and may write a comma,
            // which guardar turns back into a dot.
            info.monto?.let { if (inputMonto.text.isNullOrBlank()) inputMonto.setText("%.2f".format(it)) }
            info.nroOperacion?.takeIf { it.isNotBlank() }?.let { if (inputNro.text.isNullOrBlank()) inputNro.setText(it) }
            info.fecha?.takeIf { it.isNotBlank() }?.let { if (inputFecha.text.isNullOrBlank()) inputFecha.setText(it) }
            status.text = buildString {
                append("OCR listo")
                info.monto?.let { append(" · S/ %.2f".format(it)) }
                info.nroOperacion?.takeIf { it.isNotBlank() }?.let { append(" · op $it") }
                append(". Revisa y corrige si hace falta.")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registrar_pago)
        reciboId = intent.getStringExtra("reciboId") ?: ""

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        status = findViewById(R.id.statusText)
        inputMonto = findViewById(R.id.inputMonto)
        inputFecha = findViewById(R.id.inputFecha)
        inputNro = findViewById(R.id.inputNro)

        findViewById<Button>(R.id.btnFoto).setOnClickListener { pickImage.launch("image/*") }
        findViewById<Button>(R.id.btnGuardar).setOnClickListener { guardar() }
    }

    private fun guardar() {
        // Without a session token, the tap does nothing and shows no message.
        val token = SessionStore.accessToken ?: return
        // Turns "12,5" into "12.5". The value is not otherwise checked as a number.
        val monto = inputMonto.text.toString().replace(",", ".")
        val fecha = inputFecha.text.toString()
        val nro = inputNro.text.toString()
        val voucher = voucherFile
        // The date and operation number are optional. The amount and an existing voucher file are
        // required.
        if (monto.isBlank() || voucher == null || !voucher.exists()) {
            Toast.makeText(this, "Monto e imagen son obligatorios", Toast.LENGTH_LONG).show()
            return
        }
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Evidencia: voucher como parte multipart.
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("reciboId", reciboId)
                    .addFormDataPart("monto", monto)
                    .addFormDataPart("fechaPago", fecha.ifBlank { "" })
                    .addFormDataPart("nroOperacion", nro)
                    .addFormDataPart("medio", "TRANSFERENCIA")
                    .addFormDataPart(
                        "voucher", voucher.name,
                        voucher.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                    .build()
                // Runs on the IO dispatcher. The result's ok flag and body are read back on the
                // main thread below.
                ApiClient.postMultipart("/api/mobile/recibos/pago", token, body)
            }
            if (res.ok) {
                Toast.makeText(this@RegistrarPagoActivity, "Pago registrado", Toast.LENGTH_LONG).show()
                // Tells the calling screen that a payment was registered.
                setResult(RESULT_OK)
                finish()
            } else {
                // Shows the server's "error" field, or "Error" when that field is absent.
                Toast.makeText(this@RegistrarPagoActivity, res.body.optString("error", "Error"), Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
