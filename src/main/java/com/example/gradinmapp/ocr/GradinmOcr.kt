package com.example.gradinmapp.ocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Motor OCR basado en ML Kit Text Recognition.
 * Pensado para leer LECTURAS (números largos) de fotos de contómetro y voucher.
 */
object GradinmOcr {

    private val recognizer: TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    /** Lee todo el texto de un bitmap. Devuelve texto vacío si falla. */
    suspend fun leerTexto(bitmap: Bitmap): String {
        val image = InputImage.fromBitmap(bitmap, 0)
        return suspendCancellableCoroutine { cont ->
            recognizer.process(image)
                .addOnSuccessListener { result -> cont.resume(result.text ?: "") }
                .addOnFailureListener { cont.resume("") }
        }
    }

    // === Procesamiento de fotos =========================================

    /**
     * Lee un archivo, lo escala a [maxSide] px (lado mayor) y lo corrige según su EXIF.
     */
    fun decodeFile(file: File, maxSide: Int = 1600): Bitmap? {
        // 1) LÍMITES: leer sin decodificar para no cargar la imagen completa en memoria
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, opts)
        val largo = maxOf(opts.outWidth, opts.outHeight)
        var sample = 1
        // Halves the sample size until the longest side is at most twice maxSide; the final
        // scaling step below brings it down the rest of the way. For example, 4000 px with maxSide
        // 1600 gives sample 2 (2000 px), then that is scaled to 1600.
        while (largo / sample > maxSide * 2) sample *= 2  // potencia de 2

        // 2) DECODIFICAR con sub-muestreo
        val real = BitmapFactory.Options().apply { inSampleSize = sample }
        var bmp = BitmapFactory.decodeFile(file.absolutePath, real) ?: return null

        // 3) ROTAR según EXIF
        val grados = try {
            val exif = ExifInterface(file.absolutePath)
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (_: Exception) { 0f }

        if (grados != 0f) {
            val m = Matrix().apply { postRotate(grados) }
            // Rotation happens before the final scaling because 90° and 270° swap width and
            // height.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        }

        // 4) ESCALADO FINAL si aún excede maxSide
        val ancho = bmp.width; val alto = bmp.height
        // The scale is capped at 1, so images are never enlarged. For example, 2000x1500 gives
        // 0.8, which becomes 1600x1200.
        val escala = minOf(1f, maxSide.toFloat() / maxOf(ancho, alto))
        if (escala < 1f) {
            bmp = Bitmap.createScaledBitmap(bmp, (ancho * escala).toInt(), (alto * escala).toInt(), true)
        }
        return bmp
    }

    /** Aplica [decodeFile] y guarda como JPG comprimido. Devuelve el nuevo archivo (o el original si falla). */
    fun compressJpeg(file: File, maxBytes: Int = 1_048_576): File {
        // If the image cannot be decoded, the original file is returned unchanged.
        val bmp = decodeFile(file) ?: return file
        // Bucle: baja calidad de 88 a 40 hasta quedar bajo el límite
        var quality = 88
        var bytes: ByteArray = ByteArray(0)
        // Tries qualities 88, 80, 72 and so on down to 40. The bytes from the last try are written
        // even if they still exceed maxBytes.
        do {
            val bos = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            bytes = bos.toByteArray()
            quality -= 8
        } while (bytes.size > maxBytes && quality >= 40)

        // Written next to the source with a "cmp_" prefix. An existing file with that name is
        // overwritten.
        val dst = File(file.parentFile, "cmp_${file.name}")
        FileOutputStream(dst).use { it.write(bytes) }
        return dst
    }

    // === Parsers ========================================================

    /**
     * Extrae del OCR el valor que mejor parece ser una lectura de contómetro:
     * el número con más dígitos.
     */
    fun parseContometro(texto: String): OcrContometroResult {
        val limpio = texto.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val candidatos = mutableListOf<Pair<Double, Int>>() // valor, score

        // Buscar todas las secuencias numéricas
        val regex = Regex("""\d{3,7}(?:[.,]\d{1,3})?""")
        for (m in regex.findAll(texto.replace('\n', ' '))) {
            val raw = m.value.replace(',', '.')
            val v = raw.toDoubleOrNull() ?: continue
            if (v < 1.0 || v > 9_999_999.0) continue
            // Fraction digits count toward the score, so "12345.6" scores 6.
            val digitos = raw.replace(".", "").length
            // Score: más dígitos = mejor candidato a contómetro
            candidatos += v to digitos
        }

        // On a tie, the first match in the text wins.
        val mejor = candidatos.maxByOrNull { it.second }
        // A single candidate gives 92, a best candidate of 5 or more digits gives 88, any other
        // gives 75, and none gives 0.
        val confianza = when {
            mejor == null -> 0.0
            candidatos.size == 1 -> 92.0
            mejor.second >= 5 -> 88.0
            else -> 75.0
        }
        return OcrContometroResult(
            valor = mejor?.first,
            confianza = confianza,
            textoCrudo = texto.take(500)
        )
    }

    /**
     * Extrae datos de un voucher Yape/Plin:
     * - monto: número con S/ o decimal con 2 dígitos de fracción
     * - nroOperacion: número largo con prefijo "N°", "OPERACION", "REF"
     * - fecha: patrón dd/mm/yyyy o dd-mm-yyyy
     */
    fun parseVoucher(texto: String): OcrVoucherResult {
        val up = texto.uppercase()

        // Monto: prioridad 1 "S/ 65.00", prioridad 2 decimal generico
        val montoRegex = Regex("""(?:S/\.?|SOL(?:ES)?|MONTO|IMPORTE|ABONO)[^\d]{0,12}(\d{1,6}(?:[.,]\d{2})?)""", RegexOption.IGNORE_CASE)
        val montoRegex2 = Regex("""\b(\d{2,6}[.,]\d{2})\b""")
        // A keyword-prefixed amount wins even without decimals. Otherwise the largest two-decimal
        // number is taken.
        var monto = montoRegex.find(texto)?.groupValues?.get(1)?.replace(',', '.')?.toDoubleOrNull()
        if (monto == null) {
            // Buscar todos con 2 decimales y elegir el más grande
            monto = montoRegex2.findAll(texto).mapNotNull { it.groupValues[1].replace(',', '.').toDoubleOrNull() }.maxOrNull()
        }

        // Nro operación: número tras un prefijo; si no hay, el primer número de 8 a 16 dígitos
        val opRegex = Regex("""(?:N[°º.]?\s*(?:DE\s*)?(?:OPERACI[OÓ]N|OP)|OPERACI[OÓ]N|REF(?:ERENCIA)?)[^\d]{0,10}(\d{6,20})""", RegexOption.IGNORE_CASE)
        // The fallback searches the original text for a standalone run of 8 to 16 digits.
        val nroOp = opRegex.find(up)?.groupValues?.get(1)
            ?: Regex("""\b(\d{8,16})\b""").find(texto)?.groupValues?.get(1)

        // Fecha: dd/mm/aaaa o dd-mm-aaaa
        val fechaRegex = Regex("""(\d{1,2}[./-]\d{1,2}[./-]\d{2,4})""")
        val fecha = fechaRegex.find(texto)?.groupValues?.get(1)?.let { normalizarFecha(it) }

        return OcrVoucherResult(
            monto = monto,
            nroOperacion = nroOp,
            fecha = fecha,
            textoCrudo = texto.take(800)
        )
    }

    private fun normalizarFecha(raw: String): String {
        val partes = raw.split('/', '.', '-').map { it.trim() }
        if (partes.size != 3) return raw
        // Builds yyyy-mm-dd and prefixes two-digit years with "20". For example, "5/3/24" becomes
        // "2024-03-05".
        return "${partes[2].let { if (it.length==2) "20$it" else it }}-${partes[1].padStart(2,'0')}-${partes[0].padStart(2,'0')}"
    }
}
