package com.example.gradinmapp.ocr

/** Resultado estructurado de OCR sobre un voucher Yape/Plin. */
data class OcrVoucherResult(
    val monto: Double?,
    val nroOperacion: String?,
    val fecha: String?,
    val textoCrudo: String
)
