/*
 * Holds one unit's display data and reading status for a period.
 */
package com.example.gradinmapp.ui.lecturas

data class UnidadRow(
  val id: String,
  val codigo: String,
  val propietarios: String,
  val anteriorSugerida: Double,
  val tienePeriodo: Boolean,
  val tieneFoto: Boolean
)
