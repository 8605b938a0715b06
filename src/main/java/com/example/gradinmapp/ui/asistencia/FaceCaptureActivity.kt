/*
 * Runs a front-camera screen that scores live frames for a face and, on a button press, saves a
 * JPEG in the cache directory and returns its path and a score to the caller. onCreate reads one
 * of three modes from the launching intent. Match mode first downloads and decodes a reference
 * image on the IO dispatcher, and only then does any mode request permission and bind preview,
 * capture and analysis. Each analysis frame becomes a rotated Bitmap on a single-thread executor
 * and is scored on the Default dispatcher, with an AtomicBoolean letting one frame be scored at a
 * time. Scoring writes latestScore and faceOk, which gate the capture button and the returned
 * score.
 */
package com.example.gradinmapp.ui.asistencia

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityFaceCaptureBinding
import com.example.gradinmapp.facial.FacialMatcher
import com.example.gradinmapp.ui.common.InsetsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Cámara frontal con análisis en vivo de [FacialMatcher].
 *
 *  - ENROLL: foto de referencia (guarda si se ve un rostro razonable).
 *  - MATCH: compara contra la plantilla y muestra el % de similitud.
 *  - EVIDENCE: solo toma la foto como evidencia de una marcación completa;
 *    no compara contra nada.
 */
class FaceCaptureActivity : AppCompatActivity() {

    /**
     * Keys and mode values shared with the caller: mode, threshold and template URL are read from
     * the incoming intent, while photo path and score are written into the result intent.
     */
    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_PHOTO_PATH = "photoPath"
        const val EXTRA_PLANTILLA_URL = "plantillaUrl"
        const val EXTRA_SCORE = "score"
        const val EXTRA_UMBRAL = "umbral"
        const val MODE_ENROLL = "enroll"
        const val MODE_MATCH = "match"
        const val MODE_EVIDENCE = "evidence"

        /** Convierte un frame YUV/JPEG de CameraX a Bitmap (en memoria). */
        private fun imageProxyToBitmap(image: ImageProxy): Bitmap? {
            // For YUV_420_888 the Y, V and U plane bytes are packed back to back and handed to
            // YuvImage as NV21, compressed to JPEG at quality 80 and decoded again. Any other
            // format is decoded directly from plane 0's bytes. Any exception yields null.
            return try {
                if (image.format == android.graphics.ImageFormat.YUV_420_888) {
                    val y = image.planes[0].buffer
                    val u = image.planes[1].buffer
                    val v = image.planes[2].buffer
                    val ySize = y.remaining(); val uSize = u.remaining(); val vSize = v.remaining()
                    // The array length is the sum of the three planes' remaining bytes.
                    val nv21 = ByteArray(ySize + uSize + vSize)
                    y.get(nv21, 0, ySize)
                    v.get(nv21, ySize, vSize)
                    u.get(nv21, ySize + vSize, uSize)
                    val yuv = YuvImage(nv21, android.graphics.ImageFormat.NV21,
                        image.width, image.height, null)
                    val out = ByteArrayOutputStream()
                    yuv.compressToJpeg(Rect(0, 0, image.width, image.height), 80, out)
                    BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
                } else {
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining()); buffer.get(bytes)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
            } catch (e: Exception) { null }
        }

        /**
         * A zero angle returns the same instance; otherwise a new filtered bitmap is built, so a
         * 640x480 frame at 270 degrees comes back as 480x640.
         */
        private fun rotateBitmap(src: Bitmap, degrees: Int): Bitmap {
            if (degrees == 0) return src
            val m = Matrix().apply { postRotate(degrees.toFloat()) }
            return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
        }
    }

    private lateinit var binding: ActivityFaceCaptureBinding
    /**
     * Defaults to enroll when the extra is absent.
     */
    private val mode by lazy { intent.getStringExtra(EXTRA_MODE) ?: MODE_ENROLL }
    /**
     * Percentage threshold, 85 when not supplied; it drives the status messages and the ring
     * colour, and is passed to the final re-score.
     */
    private val umbral by lazy { intent.getDoubleExtra(EXTRA_UMBRAL, 85.0) }
    private val plantillaUrl by lazy { intent.getStringExtra(EXTRA_PLANTILLA_URL) }

    /**
     * Created in onCreate before startCamera dereferences it with !!, and shut down in onDestroy.
     */
    private var cameraExecutor: ExecutorService? = null
    private var imageCapture: ImageCapture? = null
    private var templateBmp: Bitmap? = null

    /**
     * Written by the scoring coroutine on the Default dispatcher and read on the main thread by
     * takePhoto and the capture error callback.
     */
    private var latestScore = 0.0
    private var faceOk = false
    /**
     * True from the moment a frame is accepted until its scoring coroutine finishes.
     */
    private val analyzing = AtomicBoolean(false)
    /**
     * Wall-clock time of the last posted UI update, used to throttle refreshes.
     */
    private var lastUiMs = 0L

    /**
     * Registered as a field initialiser so it exists before the activity starts. A denial shows a
     * toast and closes the screen.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera() else { Toast.makeText(this, "Se necesita cámara", Toast.LENGTH_LONG).show(); finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InsetsHelper.enableEdgeToEdge(this)
        binding = ActivityFaceCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applyTop(binding.topPanel)
        InsetsHelper.applyBottom(binding.bottomPanel)

        // The executor must exist before startCamera, which assumes it is non-null.
        cameraExecutor = Executors.newSingleThreadExecutor()
        binding.toolbar.title = if (mode == MODE_MATCH) "Verificar rostro"
            else if (mode == MODE_EVIDENCE) "Foto de evidencia" else "Registrar rostro"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.txtHint.text = when (mode) {
            MODE_MATCH -> "Centra tu rostro en el óvalo · buena luz de frente"
            MODE_EVIDENCE -> "Toma una selfie clara · se guarda como evidencia de tu marcación"
            else -> "Centra tu rostro en el óvalo y confirma"
        }
        binding.btnCapturar.text = when (mode) {
            MODE_MATCH -> "Confirmar y marcar"
            MODE_EVIDENCE -> "Tomar foto y continuar"
            else -> "Guardar foto de referencia"
        }
        binding.btnCapturar.setOnClickListener { takePhoto() }

        // In match mode the camera is not opened until the template has loaded. A failed load
        // closes the screen with no result set.
        if (mode == MODE_MATCH) {
            // Carga la plantilla en background antes de habilitar la cámara.
            lifecycleScope.launch {
                binding.txtStatus.text = "Cargando tu foto de referencia…"
                val ok = withContext(Dispatchers.IO) { loadTemplate() }
                if (!ok) {
                    Toast.makeText(this@FaceCaptureActivity, "No se pudo cargar tu foto de referencia", Toast.LENGTH_LONG).show()
                    finish(); return@launch
                }
                ensureCamera()
            }
        } else {
            // Evidence mode presets the flags and enables the button at once. analyzeFrame
            // discards frames in this mode, so these values are never overwritten.
            if (mode == MODE_EVIDENCE) {
                // Evidencia: no se compara; cualquier foto sirve.
                faceOk = true
                latestScore = 100.0
                binding.txtPct.text = "OK"
                binding.txtStatus.text = "Listo · toma la foto"
                binding.btnCapturar.isEnabled = true
            }
            ensureCamera()
        }
    }

    private fun ensureCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) startCamera()
        else requestCamera.launch(Manifest.permission.CAMERA)
    }

    /**
     * Returns false when there is no access token, no template URL, a null download or an
     * undecodable image. Only a successful decode leaves templateBmp non-null.
     */
    private suspend fun loadTemplate(): Boolean {
        val token = SessionStore.accessToken ?: return false
        val url = plantillaUrl ?: return false
        val bytes = ApiClient.downloadBytes(url, token) ?: return false
        templateBmp = FacialMatcher.decodeBytes(bytes)
        return templateBmp != null
    }

    /**
     * The listener runs on the main executor once the provider future completes. unbindAll clears
     * earlier bindings before preview, capture and analysis are bound to this activity's
     * lifecycle. A binding failure closes the screen.
     */
    private fun startCamera() {
        ProcessCameraProvider.getInstance(this).apply {
            addListener({
                val provider = get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(binding.previewView.surfaceProvider)
                }
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                // Analysis callbacks run on the single camera executor, so frame conversion
                // happens off the main thread.
                analysis.setAnalyzer(cameraExecutor!!) { analyzeFrame(it) }
                try {
                    provider.unbindAll()
                    provider.bindToLifecycle(this@FaceCaptureActivity, CameraSelector.DEFAULT_FRONT_CAMERA,
                        preview, imageCapture, analysis)
                } catch (e: Exception) {
                    Toast.makeText(this@FaceCaptureActivity, "No se pudo abrir la cámara", Toast.LENGTH_LONG).show()
                    finish()
                }
            }, ContextCompat.getMainExecutor(this@FaceCaptureActivity))
        }
    }

    private fun analyzeFrame(image: ImageProxy) {
        if (mode == MODE_EVIDENCE) { image.close(); return } // no hay que comparar nada
        // Frames arriving while an earlier one is still being scored are closed and dropped. Every
        // path below must close the image and eventually reset the flag.
        if (!analyzing.compareAndSet(false, true)) { image.close(); return }
        val bmp: Bitmap? = try {
            imageProxyToBitmap(image)?.let { rotateBitmap(it, image.imageInfo.rotationDegrees) }
        } catch (e: Exception) { null } finally { image.close() }
        // No coroutine will run for this frame, so the flag is reset here.
        if (bmp == null) { analyzing.set(false); return }

        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val face = FacialMatcher.detectLargestFace(bmp)
                var score = 0.0
                var msg = "Coloca tu rostro dentro del óvalo"
                var ok = false
                if (face == null) {
                    msg = "No se detecta rostro · acércate y mira de frente"
                } else {
                    // Fracción del frame que ocupa el rostro detectado.
                    val faceArea = face.width().toFloat() * face.height()
                    val frameArea = bmp.width.toFloat() * bmp.height
                    // A 200x200 face in a 640x480 frame gives 40000 / 307200 ≈ 0.13.
                    val ratio = (faceArea / frameArea).coerceIn(0f, 1f)
                    // Under 6% the score scales linearly up to 40: a ratio of 0.03 shows 20.
                    if (ratio < 0.06f) {
                        msg = "Acércate más al óvalo"
                        score = (ratio / 0.06f * 40.0).coerceIn(0.0, 40.0)
                    } else if (mode == MODE_ENROLL) {
                        // Enroll score is 50 plus half the ratio as a percentage, so 0.13 shows
                        // 56.5. The button enables only at 0.08 or more, so ratios from 0.06 to
                        // 0.08 show a score with the button still off.
                        score = (ratio * 50.0 + 50.0).coerceIn(50.0, 100.0)
                        ok = ratio >= 0.08f
                        msg = if (ok) "Rostro OK · confirma para guardar" else "Mantén el rostro centrado"
                    } else {
                        val tpl = templateBmp
                        if (tpl == null) {
                            msg = "Sin plantilla"
                        } else {
                            val crop = FacialMatcher.cropFace(bmp, face)
                            // The template's face is detected and cropped again for every analysed
                            // frame.
                            val tRect = FacialMatcher.detectLargestFace(tpl)
                            if (tRect == null) {
                                msg = "Plantilla inválida"
                            } else {
                                val tCrop = FacialMatcher.cropFace(tpl, tRect)
                                score = FacialMatcher.similarityScore(crop, tCrop)
                                // This branch is reached only with ratio at least 0.06, so ok is
                                // true here whatever the similarity score. The threshold changes
                                // only the message.
                                ok = ratio >= 0.06f
                                msg = when {
                                    score >= umbral -> "Coincide · puedes confirmar"
                                    // With the default 85, scores of 85 and up read as a match, 75
                                    // to under 85 as close, and lower scores get the retry
                                    // message.
                                    score >= umbral - 10 -> "Casi · puedes intentar confirmar"
                                    else -> "Confirma igual · tienes hasta 3 intentos"
                                }
                            }
                        }
                    }
                }
                // Stored on every scored frame, even when the UI refresh below is skipped.
                latestScore = score; faceOk = ok
                val now = System.currentTimeMillis()
                // At most one UI refresh per 180 ms: frames scored at t, t+100 and t+200 ms
                // refresh only at t and t+200.
                if (now - lastUiMs > 180) {
                    lastUiMs = now
                    runOnUiThread { updateUi(score, msg, ok) }
                }
            } finally { analyzing.set(false) }
        }
    }

    private fun updateUi(score: Double, msg: String, ok: Boolean) {
        // A posted update can arrive after finish() was called, so views are not touched then.
        if (isFinishing) return
        binding.txtPct.text = "%.0f%%".format(score)
        binding.txtStatus.text = msg
        binding.btnCapturar.isEnabled = ok
        // Green when ok, brand colour from 75% of the threshold (63.75 at 85), red below that.
        val color = when {
            ok -> ContextCompat.getColor(this, R.color.success)
            score >= umbral * 0.75 -> ContextCompat.getColor(this, R.color.brand_700)
            else -> ContextCompat.getColor(this, R.color.danger)
        }
        binding.txtPct.setTextColor(color)
        binding.ovalOverlay.setRingColor(color)
    }

    private fun takePhoto() {
        // Until the camera is bound imageCapture is null and the press is ignored silently.
        if (mode != MODE_EVIDENCE && !faceOk) { Toast.makeText(this, "Espera a que el porcentaje sea suficiente", Toast.LENGTH_SHORT).show(); return }
        val cap = imageCapture ?: return
        // Disabled during the capture to block a second takePicture; onError restores it from
        // faceOk.
        binding.btnCapturar.isEnabled = false
        binding.txtStatus.text = "Capturando…"
        // A timestamped name in the cache directory; the caller receives its absolute path.
        val file = File(cacheDir, "face_${System.currentTimeMillis()}.jpg")
        val opts = ImageCapture.OutputFileOptions.Builder(file).build()
        cap.takePicture(opts, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The result's score in match mode comes from the saved file, not from the
                    // last live frame.
                    if (mode == MODE_MATCH) {
                        // Re-decodifica la toma final para el score persistido.
                        lifecycleScope.launch {
                            val finalScore = withContext(Dispatchers.Default) { reScoreCaptured(file) }
                            latestScore = finalScore
                            setResult(RESULT_OK, Intent().putExtra(EXTRA_PHOTO_PATH, file.absolutePath)
                                .putExtra(EXTRA_SCORE, finalScore))
                            finish()
                        }
                    } else {
                        // Enroll returns the last live score, and evidence always returns 100.
                        setResult(RESULT_OK, Intent().putExtra(EXTRA_PHOTO_PATH, file.absolutePath)
                            .putExtra(EXTRA_SCORE, if (mode == MODE_EVIDENCE) 100.0 else latestScore))
                        finish()
                    }
                }
                override fun onError(exception: ImageCaptureException) {
                    binding.btnCapturar.isEnabled = faceOk
                    binding.txtStatus.text = "Error al capturar. Intenta de nuevo."
                }
            })
    }

    /**
     * Returns 0.0 when the saved file cannot be decoded or no template is loaded; otherwise the
     * score from matchSelfieToTemplate with the same threshold.
     */
    private suspend fun reScoreCaptured(file: File): Double {
        val bmp = FacialMatcher.decode(file) ?: return 0.0
        val tpl = templateBmp ?: return 0.0
        return FacialMatcher.matchSelfieToTemplate(bmp, tpl, umbral).score
    }

    /**
     * Stops the analysis thread. The bound use cases follow the activity lifecycle.
     */
    override fun onDestroy() { super.onDestroy(); cameraExecutor?.shutdown() }
}
