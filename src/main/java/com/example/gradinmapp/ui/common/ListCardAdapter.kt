/*
 * Shows cards in a RecyclerView. submit swaps the whole backing list and rebinds every row, and
 * onBindViewHolder fills each row from that list by position and sends a tap to the constructor's
 * callback.
 */
package com.example.gradinmapp.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.databinding.ItemListCardBinding

/**
 * Lista de tarjetas (título, subtítulo, meta) usada por las pantallas de listado. Un toque en la
 * tarjeta entrega su [ListCardItem] a [onClick].
 */
class ListCardAdapter(
    private val onClick: (ListCardItem) -> Unit
) : RecyclerView.Adapter<ListCardAdapter.Holder>() {

    class Holder(val binding: ItemListCardBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<ListCardItem>()

    /** Reemplaza todo el contenido. */
    fun submit(list: List<ListCardItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemListCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val b = holder.binding
        // Blank parts are dropped before joining. For example, meta "Inactiva" with an empty
        // trailing gives "Inactiva", and two non-blank parts give "A · B". When both are blank,
        // the meta line is hidden below.
        val meta = listOf(item.meta, item.trailing).filter { it.isNotBlank() }.joinToString(" · ")
        b.title.text = item.title
        b.subtitle.text = item.subtitle
        b.subtitle.visibility = if (item.subtitle.isBlank()) View.GONE else View.VISIBLE
        b.meta.text = meta
        b.meta.visibility = if (meta.isBlank()) View.GONE else View.VISIBLE
        // The listener captures this row's item, so a recycled holder that is rebound gets a new
        // listener for its new item.
        b.root.setOnClickListener { onClick(item) }
    }
}
