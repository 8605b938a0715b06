// Stand-in for ML Kit's face detection: finds faces with OpenCV's frontal-face Haar cascade
// (Debian's libopencv-java and opencv-data).
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.runTask
import java.io.File
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfRect
import org.opencv.core.Size
import org.opencv.objdetect.CascadeClassifier

object FaceDetection {
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector()
}

class Face internal constructor(val boundingBox: Rect)

/** Landmarks and classification are not offered; the cascade always does its full search. */
class FaceDetectorOptions private constructor() {
    class Builder {
        fun setPerformanceMode(mode: Int) = this
        fun setLandmarkMode(mode: Int) = this
        fun setClassificationMode(mode: Int) = this
        fun build() = FaceDetectorOptions()
    }

    companion object {
        const val PERFORMANCE_MODE_ACCURATE = 1
        const val LANDMARK_MODE_NONE = 0
        const val CLASSIFICATION_MODE_NONE = 0
    }
}

class FaceDetector internal constructor() {
    fun process(image: InputImage): Task<List<Face>> = runTask {
        val classifier = cascade // loads OpenCV before the first Mat
        val bmp = image.bitmap
        val w = bmp.width; val h = bmp.height
        val argb = IntArray(w * h)
        bmp.getPixels(argb, 0, w, 0, 0, w, h)
        val luma = ByteArray(w * h) { i ->
            val p = argb[i]
            ((77 * (p shr 16 and 0xff) + 150 * (p shr 8 and 0xff) + 29 * (p and 0xff)) shr 8).toByte()
        }
        val grey = Mat(h, w, CvType.CV_8UC1).apply { put(0, 0, luma) }
        val found = MatOfRect()
        val min = minOf(w, h) / 10.0
        classifier.detectMultiScale(grey, found, 1.1, 3, 0, Size(min, min), Size())
        grey.release()
        found.toArray().map { Face(Rect(it.x, it.y, it.x + it.width, it.y + it.height)) }
            .also { found.release() }
    }

    private companion object {
        val cascade: CascadeClassifier by lazy {
            try {
                System.loadLibrary(Core.NATIVE_LIBRARY_NAME)
            } catch (e: UnsatisfiedLinkError) {
                // A native library serves one class loader; under Robolectric each sandbox has its
                // own, so a second sandbox loads a copy of the library.
                val name = System.mapLibraryName(Core.NATIVE_LIBRARY_NAME)
                val lib = System.getProperty("java.library.path").split(File.pathSeparator)
                    .map { File(it, name) }.firstOrNull { it.exists() } ?: throw e
                val copy = File.createTempFile("opencv", ".so").apply { deleteOnExit() }
                System.load(lib.copyTo(copy, overwrite = true).path)
            }
            val path = System.getProperty("gradinm.opencv.cascade")
                ?: "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml"
            CascadeClassifier(path).also { check(!it.empty()) { "No se pudo cargar $path" } }
        }
    }
}
