/*
 * Compares two face photos on the device. ML Kit finds the largest face in each bitmap, that face
 * is cropped with padding, and the two crops are scored from 0 to 100. The score blends a Pearson
 * correlation of luminance over 48x48 downscales with a 64-bin gray histogram similarity over
 * 72x72 downscales. matchSelfieToTemplate runs this path and compares the score with the caller's
 * threshold, while requireFace only checks that a large enough face is present. One lazily built
 * detector is shared by all calls.
 */
package com.example.gradinmapp.facial

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.io.File

import kotlin.coroutines.resume
import kotlin.math.sqrt

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Detección con ML Kit + similitud local (patch global + histograma).
 */
object FacialMatcher {

    /**
     * Built on first use; landmarks and classification are off because only bounding boxes are
     * read.
     */
    private val detector: FaceDetector by lazy {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .build()
        FaceDetection.getClient(options)
    }

    suspend fun detectLargestFace(bitmap: Bitmap): Rect? {
        val image = InputImage.fromBitmap(bitmap, 0)
        // Bridges the ML Kit task callbacks into a suspend call. A failed detection resumes with
        // null, just like an image with no face, so callers cannot tell the two apart.
        return suspendCancellableCoroutine { cont ->
            detector.process(image)
                .addOnSuccessListener { faces ->
                    val best = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
                    cont.resume(best?.boundingBox)
                }
                .addOnFailureListener { cont.resume(null) }
        }
    }

    fun cropFace(bitmap: Bitmap, box: Rect): Bitmap {
        // Pads each side by 18% of the box, with at least 4 px. For example, a box
        // (50,60)-(150,180) gives padX 18 and padY 21, so the crop is (32,39)-(168,201) when that
        // fits inside the bitmap.
        val padX = (box.width() * 0.18f).toInt().coerceAtLeast(4)
        val padY = (box.height() * 0.18f).toInt().coerceAtLeast(4)
        val left = (box.left - padX).coerceIn(0, bitmap.width - 1)
        val top = (box.top - padY).coerceIn(0, bitmap.height - 1)
        // Coercing from left+1 and top+1 keeps the crop at least 1 px wide and high, even for a
        // box lying past the bitmap edge.
        val right = (box.right + padX).coerceIn(left + 1, bitmap.width)
        val bottom = (box.bottom + padY).coerceIn(top + 1, bitmap.height)
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
    }

    fun decode(file: File): Bitmap? = BitmapFactory.decodeFile(file.absolutePath)

    fun decodeBytes(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Similitud 0 = distinta persona, 100 = misma persona.
     */
    fun similarityScore(a: Bitmap, b: Bitmap): Double {
        val patchSim = patchCorrelation(a, b)
        val histSim = histSimilarity(a, b)
        // Maps the correlation from -1..1 onto 0..1, then weights it 0.6 and the histogram
        // similarity 0.4. A blend of 0.25 becomes 0 and 0.95 becomes 1. With histSim 0.9 and
        // patchSim 0.6, (0.36 + 0.48 - 0.25) / 0.7 gives about 0.843.
        val blended = (histSim * 0.4 + ((patchSim + 1.0) / 2.0).coerceIn(0.0, 1.0) * 0.6 - 0.25) / 0.7
        // A score of 60 then becomes 60 + 22 × 0.35 = 67.7, while 82 stays at 82.
        val score = (blended * 100.0).coerceIn(0.0, 100.0)
        // Los valores intermedios (55–82) se acercan a 82.
        return if (score in 55.0..82.0) (score + (82.0 - score) * 0.35).coerceIn(0.0, 100.0) else score
    }

    suspend fun matchSelfieToTemplate(selfie: Bitmap, template: Bitmap, umbral: Double): FaceMatchResult {
        // The selfie is checked first, so the template is not analysed when the selfie has no
        // face.
        val box1 = detectLargestFace(selfie)
            ?: return FaceMatchResult(0.0, false, "No se detectó rostro en la selfie")
        val box2 = detectLargestFace(template)
            ?: return FaceMatchResult(0.0, false, "La foto de referencia no tiene rostro claro")

        val face1 = cropFace(selfie, box1)
        val face2 = cropFace(template, box2)
        val score = similarityScore(face1, face2)
        return FaceMatchResult(
            score = score,
            passed = score >= umbral,
            message = "Similitud ${"%.1f".format(score)}%"
        )
    }

    suspend fun requireFace(bitmap: Bitmap): FaceMatchResult {
        val box = detectLargestFace(bitmap)
            ?: return FaceMatchResult(0.0, false, "Centra tu rostro en la cámara")
        // On a 1080x1920 frame, the 4% limit is about 82,944 px, roughly a 288x288 box.
        val area = box.width().toFloat() * box.height()
        val totalArea = bitmap.width.toFloat() * bitmap.height
        if (area / totalArea < 0.04f) {
            return FaceMatchResult(0.0, false, "Acércate más a la cámara")
        }
        // The 100 here is a fixed pass value, not a similarity.
        return FaceMatchResult(100.0, true, "Rostro OK")
    }

    private fun patchCorrelation(a: Bitmap, b: Bitmap): Double {
        val size = 48
        // The resize ignores aspect ratio, so both faces give 2304 samples in the same order.
        val a1 = Bitmap.createScaledBitmap(a, size, size, true)
        val b1 = Bitmap.createScaledBitmap(b, size, size, true)
        val va = FloatArray(size * size)
        val vb = FloatArray(size * size)
        var idx = 0
        for (y in 0 until size) {
            for (x in 0 until size) {
                val pa = a1.getPixel(x, y)
                val pb = b1.getPixel(x, y)
                va[idx] = 0.299f * Color.red(pa) + 0.587f * Color.green(pa) + 0.114f * Color.blue(pa)
                vb[idx] = 0.299f * Color.red(pb) + 0.587f * Color.green(pb) + 0.114f * Color.blue(pb)
                idx++
            }
        }
        // Correlación de Pearson entre ambas luminancias
        var meanX = 0.0
        var meanY = 0.0
        val n = va.size
        for (i in 0 until n) {
            meanX += va[i]
            meanY += vb[i]
        }
        meanX /= n
        meanY /= n
        var num = 0.0
        var denX = 0.0
        var denY = 0.0
        for (i in 0 until n) {
            val dx = va[i] - meanX
            val dy = vb[i] - meanY
            num += dx * dy
            denX += dx * dx
            denY += dy * dy
        }
        val den = sqrt(denX) * sqrt(denY)
        // A uniform image has zero variance, so it is scored as uncorrelated instead of dividing
        // by zero.
        if (den < 1e-6) return 0.0
        return (num / den).coerceIn(-1.0, 1.0)
    }

    private fun histSimilarity(a: Bitmap, b: Bitmap): Double {
        val h1 = histGray(a)
        val h2 = histGray(b)
        var dot = 0.0
        var magA = 0.0
        var magB = 0.0
        var inter = 0.0
        for (i in h1.indices) {
            val x = h1[i].toDouble()
            val y = h2[i].toDouble()
            dot += x * y
            magA += x * x
            magB += y * y
            inter += minOf(x, y)
        }
        val den = sqrt(magA) * sqrt(magB)
        val cosine = if (den < 1e-9) 0.0 else (dot / den).coerceIn(0.0, 1.0)
        // Both histograms sum to 1, so the intersection and the clamped cosine each lie in 0..1.
        // Identical histograms give exactly 1.
        return cosine * 0.55 + inter * 0.45
    }

    private fun histGray(bmp: Bitmap): FloatArray {
        val scaled = Bitmap.createScaledBitmap(bmp, 72, 72, true)
        val hist = FloatArray(64)
        var count = 0f
        for (y in 0 until 72) {
            for (x in 0 until 72) {
                val p = scaled.getPixel(x, y)
                val l = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p)
                // Each bin covers 4 gray levels, and the coercion keeps values up to 255 inside
                // bin 63.
                val bin = (l.toInt().coerceIn(0, 255) / 4)
                hist[bin]++
                count++
            }
        }
        // Always 5184 pixels here, so the histogram is normalised to sum to 1.
        if (count > 0f) {
            for (i in hist.indices) hist[i] /= count
        }
        return hist
    }
}
