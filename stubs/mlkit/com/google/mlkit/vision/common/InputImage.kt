// Stand-in for ML Kit's input image: holds the upright bitmap; the stand-in detectors work on it
// off the main thread.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.graphics.Matrix
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executors

class InputImage private constructor(internal val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage =
            if (rotationDegrees % 360 == 0) InputImage(bitmap)
            else InputImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true))
    }
}

private val worker = Executors.newSingleThreadExecutor { Thread(it, "mlkit-stand-in").apply { isDaemon = true } }

/** Runs [work] on the stand-in's background thread; an error fails the task. */
internal fun <T> runTask(work: () -> T): Task<T> {
    val source = TaskCompletionSource<T>()
    worker.execute {
        try {
            source.setResult(work())
        } catch (t: Throwable) {
            source.setException(t as? Exception ?: RuntimeException(t))
        }
    }
    return source.task
}
