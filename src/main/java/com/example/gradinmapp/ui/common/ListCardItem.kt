package com.example.gradinmapp.ui.common

import org.json.JSONObject

/** Una fila de [ListCardAdapter]; [trailing] (p. ej. un monto) se muestra junto a [meta]. */
data class ListCardItem(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val meta: String = "",
    val trailing: String = "",
    val raw: JSONObject? = null
)
