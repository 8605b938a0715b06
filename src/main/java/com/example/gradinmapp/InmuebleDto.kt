package com.example.gradinmapp

// ─── Inmuebles ────────────────────────────────────────────────────────────────

data class InmuebleDto(
    val id: String,
    val nombre: String,
    val direccion: String?,
    val tieneCocheras: Boolean = true,
    val tieneDepositos: Boolean = true,
    val tieneInquilinos: Boolean = false
)
