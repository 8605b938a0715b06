/*
 * Lets the user choose one building from the session's list. Each entry becomes a card with its
 * id, name and address. A tap stores that id and name as the active building in SessionStore,
 * reports RESULT_OK and closes. The back arrow closes without setting a result.
 */
package com.example.gradinmapp.ui.inmuebles

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityInmueblePickerBinding
import com.example.gradinmapp.ui.common.ListCardAdapter
import com.example.gradinmapp.ui.common.ListCardItem

/**
 * Lista los inmuebles de la sesión; el que se toca queda activo y la pantalla cierra con RESULT_OK.
 */
class InmueblePickerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInmueblePickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInmueblePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = "Elige un inmueble"
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Storing before finish lets the caller read the new active building as soon as it
        // receives RESULT_OK.
        val adapter = ListCardAdapter { card ->
            SessionStore.activoInmuebleId = card.id
            SessionStore.activoInmuebleNombre = card.title
            setResult(RESULT_OK)
            finish()
        }
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter
        adapter.submit(SessionStore.inmuebles().map {
            // A missing address becomes an empty subtitle, which the adapter then hides.
            ListCardItem(id = it.id, title = it.nombre, subtitle = it.direccion.orEmpty())
        })
    }
}
