/*
 * Records a unit's water meter reading. The user photographs the meter, or picks an existing image
 * when camera permission is refused, and the reading field can then be filled in. OCR runs off the
 * main thread and fills the field only if it is still empty. Save checks the reading, the photo
 * and the session, then posts the reading with a compressed photo and the OCR metadata. The photo
 * file and OCR fields are shared by every step, and they are saved in onSaveInstanceState and
 * restored in onCreate.
 */
package com.example.gradinmapp.ui.lecturas

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityLecturaCaptureBinding
import com.example.gradinmapp.ocr.GradinmOcr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.abs

class LecturaCaptureActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLecturaCaptureBinding
    private var photoUri: Uri? = null
    /**
     * Points to the camera target or to the cache copy of a picked image. Save refuses to continue
     * unless it is set and the file exists.
     */
    private var photoFile: File? = null

    /**
     * Holds the last value OCR parsed, or null if OCR never produced one. It is sent with the
     * reading and used to decide whether the user edited it.
     */
    private var ocrValor: Double? = null
    private var ocrConfianza: Double = 0.0
    /**
     * Becomes true only when OCR wrote its value into an empty reading field.
     */
    private var lecturaPrellenadaPorOcr = false

    /**
     * The TakePicture contract returns only a success flag, so the callback reads the photoFile
     * that launchCamera set before launching.
     */
    private val takePicture =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            val file = photoFile
            if (success && file != null) {
                binding.previewFoto.setImageURI(Uri.fromFile(file))
                ejecutarOcr(file)
            }
        }

    /** Respaldo cuando no se concede el permiso de cámara: elegir una imagen existente. */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                // A timestamped cache copy gives OCR and compression a plain File, whatever the
                // source of the content URI. If the stream cannot be opened, the empty file is
                // still used.
                val out = File(cacheDir, "lectura_${System.currentTimeMillis()}.jpg")
                contentResolver.openInputStream(uri)?.use { ins ->
                    out.outputStream().use { ins.copyTo(it) }
                }
                photoFile = out
                binding.previewFoto.setImageURI(Uri.fromFile(out))
                ejecutarOcr(out)
            }
        }

    /**
     * Denying the permission does not block the flow. The user falls back to the gallery picker.
     */
    private val requestCamera =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchCamera()
            } else {
                pickImage.launch("image/*")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLecturaCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The camera app may outlive this instance (a rotation, or the process reclaimed).
        savedInstanceState?.let { st ->
            photoFile = st.getString("photoFile")?.let { File(it) }
            // onSaveInstanceState omits the key when ocrValor is null. The NaN default therefore
            // turns an absent key back into null.
            ocrValor = st.getDouble("ocrValor", Double.NaN).takeUnless { it.isNaN() }
            ocrConfianza = st.getDouble("ocrConfianza")
            lecturaPrellenadaPorOcr = st.getBoolean("lecturaPrellenadaPorOcr")
        }

        // Missing extras become "" and 0.0. With anterior at 0.0, any non-negative reading passes
        // the check below.
        val codigo = intent.getStringExtra("codigo") ?: ""
        val anterior = intent.getDoubleExtra("anterior", 0.0)
        val periodo = intent.getStringExtra("periodo") ?: ""
        val unidadId = intent.getStringExtra("unidadId") ?: ""

        binding.toolbar.title = "Dpto $codigo · $periodo"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        binding.infoAnterior.text =
            "Lectura anterior (sistema): ${"%.3f".format(anterior)} m³. " +
                "Toma foto del contómetro: OCR sugiere el valor; puedes corregirlo."

        binding.btnFoto.setOnClickListener {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) launchCamera() else requestCamera.launch(Manifest.permission.CAMERA)
        }

        binding.btnGuardar.setOnClickListener {
            // A comma is accepted as the decimal separator, so "1234,5" parses as 1234.5. Blank or
            // non-numeric input gives null.
            val actual = binding.lecturaActual.text?.toString()?.replace(",", ".")?.toDoubleOrNull()
            if (actual == null) {
                Toast.makeText(this, "Ingresa la lectura actual", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val file = photoFile
            if (file == null || !file.exists()) {
                Toast.makeText(
                    this,
                    "Debes tomar o elegir la foto del contómetro antes de guardar",
                    Toast.LENGTH_LONG,
                ).show()
                return@setOnClickListener
            }
            // An equal reading is allowed, because only a strictly lower one is rejected.
            if (actual < anterior) {
                Toast.makeText(
                    this,
                    "La actual no puede ser menor que la anterior (${"%.3f".format(anterior)})",
                    Toast.LENGTH_LONG,
                ).show()
                return@setOnClickListener
            }
            val token = SessionStore.accessToken
            val activoId = SessionStore.activoInmuebleId
            if (token.isNullOrBlank() || activoId.isNullOrBlank()) {
                Toast.makeText(this, "Sesión o inmueble inválido", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Solo cuenta como no editada si se guarda tal cual el valor prellenado por OCR
            val sugerido = ocrValor
            // Take an OCR value of 123.456 that was prefilled and saved as 123.456: the difference
            // of 0 is within 0.001 and the prefill flag is set, so this is false. Saving 123.5
            // gives a difference of 0.044, so this is true. If the user typed 123.456 before OCR
            // ran, the field was not blank and the flag stayed false, so this is also true.
            val editadoManual =
                if (sugerido == null || abs(actual - sugerido) > 0.001) {
                    true
                } else {
                    !lecturaPrellenadaPorOcr
                }

            // The button stays disabled while the request runs, which prevents a double post. It
            // is re-enabled after the result whether or not the save succeeded.
            binding.btnGuardar.isEnabled = false
            binding.statusText.text = "Guardando…"
            lifecycleScope.launch {
                val res = withContext(Dispatchers.IO) {
                    // Compression runs on the IO dispatcher together with the upload. photoFile is
                    // read again here, so it uses the file current at that moment.
                    val comprimida = photoFile?.let { GradinmOcr.compressJpeg(it) }
                    ApiClient.postLectura(
                        token = token,
                        inmuebleId = activoId,
                        codigoUnidad = unidadId,
                        periodoClave = periodo,
                        lecturaActual = actual,
                        photo = comprimida,
                        ocrValor = ocrValor,
                        ocrConfianza = ocrConfianza,
                        ocrEditadoManual = editadoManual,
                    )
                }
                binding.btnGuardar.isEnabled = true
                if (res.ok) {
                    Toast.makeText(this@LecturaCaptureActivity, "Lectura guardada", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } else {
                    // The server's "error" field is shown when present. Otherwise a generic
                    // message appears.
                    binding.statusText.text = res.body.optString("error", "Error al guardar")
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // photoFile is stored as a path string and becomes null when no photo exists yet.
        outState.putString("photoFile", photoFile?.path)
        ocrValor?.let { outState.putDouble("ocrValor", it) }
        outState.putDouble("ocrConfianza", ocrConfianza)
        outState.putBoolean("lecturaPrellenadaPorOcr", lecturaPrellenadaPorOcr)
    }

    /**
     * The image is decoded, read with OCR and parsed on the IO dispatcher. An undecodable file
     * returns null and ends in the "no reading" branch.
     */
    private fun ejecutarOcr(file: File) {
        binding.statusText.text = "Leyendo contómetro (OCR)…"
        binding.ocrBadge.visibility = View.VISIBLE
        binding.ocrBadge.text = "OCR…"
        lifecycleScope.launch {
            val ocr = withContext(Dispatchers.IO) {
                val bmp = GradinmOcr.decodeFile(file) ?: return@withContext null
                val texto = GradinmOcr.leerTexto(bmp)
                GradinmOcr.parseContometro(texto)
            }
            if (ocr?.valor != null) {
                ocrValor = ocr.valor
                ocrConfianza = ocr.confianza
                val actual = binding.lecturaActual.text?.toString().orEmpty()
                // A value the user has already typed is never overwritten. ocrValor is still
                // updated, though, so the comparison in save can mark the reading as edited.
                if (actual.isBlank()) {
                    binding.lecturaActual.setText("%.3f".format(ocr.valor))
                    lecturaPrellenadaPorOcr = true
                }
                binding.ocrBadge.text =
                    "OCR: ${"%.3f".format(ocr.valor)} · ${"%.0f".format(ocr.confianza)}%"
                binding.statusText.text =
                    "Sugerido por OCR. Revisa y corrige si hace falta antes de guardar."
            } else {
                binding.statusText.text = "No se pudo leer el número. Escribe la lectura manualmente."
                binding.ocrBadge.text = "OCR sin lectura"
            }
        }
    }

    private fun launchCamera() {
        // Each launch creates a new timestamped file. It is assigned before the launch so the
        // result callback and onSaveInstanceState both see it.
        val file = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        photoFile = file
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        photoUri = uri
        takePicture.launch(uri)
    }
}
