// Stand-in for ML Kit's text recognition: reads the picture with Debian's tesseract-ocr.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.runTask
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException

object TextRecognition {
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}

/** What was read on the picture, one line of text a line. */
class Text internal constructor(val text: String)

class TextRecognizer internal constructor() {
    fun process(image: InputImage): Task<Text> = runTask {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val proc = ProcessBuilder("tesseract", png.path, "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = proc.inputStream.bufferedReader().readText()
            val code = proc.waitFor()
            if (code != 0) throw IOException("tesseract terminó con código $code")
            // Gives only the joined text, with blank lines dropped, and none of the blocks, lines
            // and bounding boxes ML Kit's Text offers.
            Text(out.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n"))
        } finally {
            png.delete()
        }
    }
}
