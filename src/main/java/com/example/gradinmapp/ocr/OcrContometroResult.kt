package com.example.gradinmapp.ocr

/** Resultado estructurado de OCR sobre una lectura de contómetro. */
data class OcrContometroResult(
    val valor: Double?,
    val confianza: Double,
    val textoCrudo: String
)
