package com.example.gradinmapp

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.ui.common.ListCardAdapter

/** The cards a list screen (R.id.recycler) shows, as "title | subtitle | meta" (blank parts left out). */
fun cards(a: Activity): List<String> {
    val rv = a.findViewById<RecyclerView>(R.id.recycler)
    val ad = rv.adapter as ListCardAdapter
    return (0 until ad.itemCount).map { i ->
        val h = ad.onCreateViewHolder(rv, 0).also { ad.onBindViewHolder(it, i) }
        listOf(h.binding.title.text, h.binding.subtitle.text, h.binding.meta.text).filter { it.isNotEmpty() }.joinToString(" | ")
    }
}

/** Taps the card whose title is [title]. */
fun clickCard(a: Activity, title: String) {
    val rv = a.findViewById<RecyclerView>(R.id.recycler)
    val ad = rv.adapter as ListCardAdapter
    val i = cards(a).indexOfFirst { it == title || it.startsWith("$title |") }
    ad.onCreateViewHolder(rv, 0).also { ad.onBindViewHolder(it, i) }.itemView.performClick()
}

/** The text fields of a dialog built in code, in order. */
fun edits(d: Dialog): List<EditText> {
    fun walk(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
        else -> emptyList()
    }
    return walk(d.window!!.decorView)
}
