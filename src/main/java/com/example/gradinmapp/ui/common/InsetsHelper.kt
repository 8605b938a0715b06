package com.example.gradinmapp.ui.common

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Relleno para que el contenido no quede bajo las barras del sistema. El relleno que la vista ya
 * tenía en el layout se conserva y se suma al de las barras.
 */
object InsetsHelper {

    /** El contenido se dibuja también bajo la barra de estado y la de navegación. */
    fun enableEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    fun applySystemBars(view: View) = pad(view, top = true, bottom = true, sides = true)

    fun applyTop(view: View) = pad(view, top = true, bottom = false, sides = false)

    fun applyBottom(view: View) = pad(view, top = false, bottom = true, sides = false)

    private fun pad(view: View, top: Boolean, bottom: Boolean, sides: Boolean) {
        val l = view.paddingLeft
        val t = view.paddingTop
        val r = view.paddingRight
        val b = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                l + if (sides) bars.left else 0,
                t + if (top) bars.top else 0,
                r + if (sides) bars.right else 0,
                b + if (bottom) bars.bottom else 0
            )
            insets
        }
    }
}
