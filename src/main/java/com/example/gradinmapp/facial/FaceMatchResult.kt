package com.example.gradinmapp.facial

/**
 * Resultado de [FacialMatcher]: [score] 0–100, [passed] si el rostro sirve (al comparar, si alcanza
 * el umbral), y el texto a mostrar.
 */
data class FaceMatchResult(
    val score: Double,
    val passed: Boolean,
    val message: String
)
