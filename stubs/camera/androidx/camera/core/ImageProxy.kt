// Stand-in for CameraX's camera frames: the picture named by the system property
// gradinm.camera.frame (else a plain grey 640x480 frame), handed out JPEG-encoded in one plane,
// since no YUV encoder runs here to turn YUV_420_888 planes back into a picture.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The picture the camera sees now. */
internal fun cameraFrame(): Bitmap =
    System.getProperty("gradinm.camera.frame")?.let { BitmapFactory.decodeFile(it) }
        ?: Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

class ImageInfo internal constructor(val rotationDegrees: Int)

class ImageProxy internal constructor(frame: Bitmap, private val onClose: () -> Unit) {
    class PlaneProxy internal constructor(val buffer: ByteBuffer)

    val format = ImageFormat.JPEG
    val width = frame.width
    val height = frame.height
    val imageInfo = ImageInfo(0)
    val planes = arrayOf(PlaneProxy(ByteBuffer.wrap(
        ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray())))

    fun close() = onClose()
}
