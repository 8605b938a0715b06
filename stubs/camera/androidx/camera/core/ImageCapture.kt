// Stand-in for CameraX's still capture: saves the camera stand-in's current frame as a JPEG.
package androidx.camera.core

import android.graphics.Bitmap
import java.io.File
import java.util.concurrent.Executor
import kotlin.concurrent.thread

class ImageCaptureException internal constructor(message: String, cause: Throwable?) :
    Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    /**
     * Holds no saved URI, unlike CameraX's results, which offer getSavedUri.
     */
    class OutputFileResults internal constructor()

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        thread(isDaemon = true, name = "camera-stand-in-capture") {
            try {
                outputFileOptions.file.outputStream().use {
                    check(cameraFrame().compress(Bitmap.CompressFormat.JPEG, 92, it)) { "JPEG no escrito" }
                }
                executor.execute { callback.onImageSaved(OutputFileResults()) }
            } catch (e: Exception) {
                executor.execute { callback.onError(ImageCaptureException("No se pudo guardar la foto", e)) }
            }
        }
    }

    class Builder {
        /**
         * The mode is ignored here, unlike CameraX, where it chooses between latency and quality.
         */
        fun setCaptureMode(captureMode: Int) = this
        fun build() = ImageCapture()
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
    }
}
