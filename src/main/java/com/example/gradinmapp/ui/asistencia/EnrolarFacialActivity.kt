/*
 * Enrolls the user's face as the reference used when marking attendance. A button tap checks or
 * requests camera permission, then opens FaceCaptureActivity in enroll mode; its result is
 * previewed and passed to validarYSubir. That method decodes the photo, confirms a face locally,
 * then uploads a compressed JPEG with the session token. btnFoto stays disabled while this runs
 * and is re-enabled on each exit path. On success the activity returns RESULT_OK and closes.
 */
package com.example.gradinmapp.ui.asistencia

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityEnrolarFacialBinding
import com.example.gradinmapp.facial.FacialMatcher
import com.example.gradinmapp.ocr.GradinmOcr
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnrolarFacialActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEnrolarFacialBinding

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val faceCaptureLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) {
            binding.status.text = "Captura cancelada. Intenta de nuevo."
            return@registerForActivityResult
        }
        // FaceCaptureActivity returns the captured image's path in its EXTRA_PHOTO_PATH extra.
        val path = result.data?.getStringExtra(FaceCaptureActivity.EXTRA_PHOTO_PATH)
        if (path.isNullOrBlank()) {
            binding.status.text = "No se obtuvo la foto"; return@registerForActivityResult
        }
        val file = File(path)
        binding.preview.setImageURI(Uri.fromFile(file))
        validarYSubir(file)
    }

    /**
     * A denial only shows a toast. The user can tap the button again to be asked once more.
     */
    private val requestCamera: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openFaceCapture() else Toast.makeText(this, "Se necesita cámara", Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnrolarFacialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "Registrar rostro"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.info.text =
            "Centra tu rostro en el óvalo (buena luz, sin gorra ni lentes oscuros). " +
                "Cuando el porcentaje esté alto, confirma. Se usará como referencia al marcar."
        binding.btnFoto.text = "Abrir cámara con guía"
        binding.btnFoto.setOnClickListener {
            // If permission is already granted, the request dialog is skipped.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openFaceCapture()
            } else {
                requestCamera.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun openFaceCapture() {
        faceCaptureLauncher.launch(
            Intent(this, FaceCaptureActivity::class.java).putExtra(FaceCaptureActivity.EXTRA_MODE, FaceCaptureActivity.MODE_ENROLL),
        )
    }

    private fun validarYSubir(file: File) {
        // Disabling the button prevents a second capture or upload while the coroutine runs. Every
        // return path below re-enables it.
        binding.btnFoto.isEnabled = false
        binding.status.text = "Detectando rostro…"
        // lifecycleScope cancels this coroutine if the activity is destroyed mid-upload, so no UI
        // is touched afterwards.
        lifecycleScope.launch {
            // A null result means the file could not be decoded as an image.
            val bmp = withContext(Dispatchers.IO) { FacialMatcher.decode(file) }
            if (bmp == null) {
                binding.btnFoto.isEnabled = true
                binding.status.text = "No se pudo leer la foto"
                return@launch
            }
            val quality = withContext(Dispatchers.IO) { FacialMatcher.requireFace(bmp) }
            // When the face check fails, its own message is shown, so the user sees the specific
            // reason.
            if (!quality.passed) {
                binding.btnFoto.isEnabled = true
                binding.status.text = quality.message
                return@launch
            }

            binding.status.text = "Subiendo plantilla…"
            // The token is checked only after the face passes, so an expired session is reported
            // after detection succeeds.
            val token = SessionStore.accessToken
            if (token.isNullOrBlank()) {
                binding.btnFoto.isEnabled = true
                binding.status.text = "Sesión inválida"
                return@launch
            }
            val res = withContext(Dispatchers.IO) {
                // The upload is built from the file on disk, not from the decoded bitmap.
                ApiClient.postEnrolarFacial(token, GradinmOcr.compressJpeg(file))
            }
            binding.btnFoto.isEnabled = true
            if (res.ok) {
                Toast.makeText(this@EnrolarFacialActivity, "Rostro registrado", Toast.LENGTH_LONG).show()
                setResult(RESULT_OK)
                finish()
            } else {
                // Shows the server's "error" field, or a generic message if the body has none.
                binding.status.text = res.body.optString("error", "Error al guardar")
            }
        }
    }
}
