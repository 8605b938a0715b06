/*
 * Shows the common areas of the building chosen in the session and lets a user act on them through
 * a chain of dialogs, all backed by a mobile JSON API. Users whose role passes
 * `NavConfig.canManageAreas` can create, edit and delete areas. Other users can view an area, book
 * it (unit, then date, then hours, then POST) and browse their bookings, where they can report a
 * payment. `loadAreas` fills the shared `areas` and `unidadesResidente` lists that the later flows
 * read, so it must finish before booking or history can work. Each network call runs on
 * `Dispatchers.IO` inside `lifecycleScope`, toggles the progress bar, and reloads the list or the
 * history on success.
 */
package com.example.gradinmapp.ui.areas

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.NavConfig
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.ui.common.ListCardAdapter
import com.example.gradinmapp.ui.common.ListCardItem
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AreasComunesActivity : AppCompatActivity() {
    private lateinit var progress: ProgressBar
    private lateinit var empty: TextView
    private lateinit var adapter: ListCardAdapter
    /**
     * Raw area objects from the last successful `loadAreas`. The adapter's click handler looks
     * cards up here by id, so this list must be refilled together with every `adapter.submit`.
     */
    private val areas = ArrayList<JSONObject>()
    /**
     * (id, codigo) pairs for the user's units, filled by `loadAreas`. While it is empty, both
     * booking and history stop with a toast.
     */
    private val unidadesResidente = ArrayList<Pair<String, String>>()
    private var unidadId: String? = null
    private var unidadCodigo: String? = null
    /**
     * `token` and `inmuebleId` are assigned only in `onCreate`, after the blank check. Every
     * method that reads them is reached only after that point.
     */
    private lateinit var token: String
    private lateinit var inmuebleId: String
    /**
     * Evaluated on every access rather than cached. The toolbar choice is made once in `onCreate`,
     * but the click routing and the "Inactiva" subtitle re-check the role each time.
     */
    private val canManage: Boolean
        get() = NavConfig.canManageAreas(SessionStore.user?.role)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_simple)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Áreas comunes"
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        if (canManage) {
            // Only one of the two menu items is added, depending on the role. The click listener
            // below dispatches on the title text, so these strings must match the `when` branches
            // exactly.
            toolbar.menu.add("Nueva área").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } else {
            toolbar.menu.add("Mis reservas").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        toolbar.setOnMenuItemClickListener {
            when (it.title.toString()) {
                "Nueva área" -> {
                    showAreaEditor(null)
                    true
                }
                "Mis reservas" -> {
                    loadMisReservas()
                    true
                }
                else -> false
            }
        }
        progress = findViewById(R.id.progress)
        empty = findViewById(R.id.emptyText)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        // Maps a tapped card back to its JSON by id. If no area matches, for example when the list
        // changed in between, the tap is ignored.
        adapter = ListCardAdapter { card ->
            val area = areas.firstOrNull { it.optString("id") == card.id } ?: return@ListCardAdapter
            if (canManage) {
                showManageOptions(area)
            } else {
                showAreaDetail(area)
            }
        }
        recycler.adapter = adapter

        val inmueble = SessionStore.activoInmuebleId
        val accessToken = SessionStore.accessToken
        // Without a building or a token the screen closes. The `return` keeps the `lateinit`
        // fields unassigned and stops `loadAreas` from running.
        if (inmueble.isNullOrBlank() || accessToken.isNullOrBlank()) {
            Toast.makeText(this, "Selecciona edificio e inicia sesión", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        inmuebleId = inmueble
        token = accessToken
        loadAreas()
    }

    private fun loadAreas() {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // A single GET returns both the user's units ("unidades") and the areas ("areas")
                // for this building.
                ApiClient.getJson("/api/mobile/areas-comunes?inmuebleId=$inmuebleId", token)
            }
            // The progress bar is hidden before the `ok` check, so it clears on failure too. On
            // failure, the previous areas and units stay as they were.
            progress.visibility = View.GONE
            if (!res.ok) {
                Toast.makeText(this@AreasComunesActivity, res.body.optString("error", "Error"), Toast.LENGTH_LONG).show()
                return@launch
            }
            // Cleared before refilling so a reload never duplicates units. A response without
            // "unidades" leaves the list empty, which later blocks booking.
            unidadesResidente.clear()
            res.body.optJSONArray("unidades")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val u = arr.getJSONObject(i)
                    unidadesResidente.add(u.optString("id") to u.optString("codigo"))
                }
            }
            if (unidadesResidente.isNotEmpty()) {
                unidadId = unidadesResidente.first().first
                unidadCodigo = unidadesResidente.first().second
            }

            // Same clear-then-fill pattern. A missing "areas" array shows the empty text.
            areas.clear()
            res.body.optJSONArray("areas")?.let { arr ->
                for (i in 0 until arr.length()) areas.add(arr.getJSONObject(i))
            }
            empty.visibility = if (areas.isEmpty()) View.VISIBLE else View.GONE
            empty.text = "No hay áreas comunes activas"
            adapter.submit(areas.map { area ->
                val tarifa = area.optDouble("tarifa", Double.NaN)
                val deposito = area.optDouble("deposito", Double.NaN)
                val precios = buildString {
                    if (!tarifa.isNaN()) append(String.format("Tarifa S/ %.2f", tarifa))
                    if (!deposito.isNaN() && deposito > 0) {
                        if (isNotEmpty()) append(" · ")
                        append(String.format("Depósito S/ %.2f", deposito))
                    }
                    if (isEmpty()) append("Sin costo / consultar admin")
                }
                val subtitle = buildString {
                    append(precios)
                    // The inactive marker is shown only to managers. A missing "activo" field
                    // counts as active.
                    if (canManage && !area.optBoolean("activo", true)) append(" · Inactiva")
                }
                ListCardItem(
                    id = area.optString("id"),
                    title = area.optString("nombre"),
                    subtitle = subtitle
                )
            })
        }
    }

    private fun showManageOptions(area: JSONObject) {
        // The `which` index in the handler follows this array's order: 0 edits, 1 deletes.
        val items = arrayOf("Editar", "Eliminar")
        AlertDialog.Builder(this)
            .setTitle(area.optString("nombre"))
            .setItems(items) { _, which ->
                when (which) {
                    0 -> showAreaEditor(area)
                    1 -> confirmDelete(area)
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun showAreaEditor(existing: JSONObject?) {
        // Local builder for dialog inputs. Numeric fields use the decimal-number input type.
        fun field(hint: String, value: String = "", numeric: Boolean = false): EditText {
            return EditText(this).apply {
                this.hint = hint
                setText(value)
                if (numeric) inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        }
        val nombreInput = field("Nombre *", existing?.optString("nombre").orEmpty())
        val descripcionInput = field("Descripción", existing?.optString("descripcion").orEmpty())
        // A capacity of 0 or a missing capacity leaves the field blank instead of showing "0".
        val capacidadInput = field("Capacidad", existing?.optInt("capacidad", 0)?.takeIf { it > 0 }?.toString().orEmpty(), true)
        // The NaN default leaves the field blank when the price is absent. A stored 0.0 still
        // appears as "0.0".
        val tarifaInput = field("Tarifa S/", existing?.optDouble("tarifa", Double.NaN)?.takeIf { !it.isNaN() }?.toString().orEmpty(), true)
        val depositoInput = field("Depósito S/", existing?.optDouble("deposito", Double.NaN)?.takeIf { !it.isNaN() }?.toString().orEmpty(), true)
        val activoCheck = CheckBox(this).apply {
            text = "Área activa"
            isChecked = existing?.optBoolean("activo", true) ?: true
        }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(nombreInput)
            addView(descripcionInput)
            addView(capacidadInput)
            addView(tarifaInput)
            addView(depositoInput)
            addView(activoCheck)
        }
        AlertDialog.Builder(this)
            .setTitle(if (existing == null) "Nueva área común" else "Editar área")
            .setView(container)
            .setPositiveButton("Guardar") { _, _ ->
                saveArea(
                    existing,
                    nombreInput.text.toString().trim(),
                    descripcionInput.text.toString().trim(),
                    capacidadInput.text.toString().toIntOrNull(),
                    tarifaInput.text.toString().replace(",", ".").toDoubleOrNull(),
                    depositoInput.text.toString().replace(",", ".").toDoubleOrNull(),
                    activoCheck.isChecked
                )
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun saveArea(
        existing: JSONObject?,
        nombre: String,
        descripcion: String,
        capacidad: Int?,
        tarifa: Double?,
        deposito: Double?,
        activo: Boolean
    ) {
        // The check runs after the dialog has closed. A name shorter than 2 characters loses every
        // value typed into the editor.
        if (nombre.length < 2) {
            Toast.makeText(this, "Ingresa el nombre del área", Toast.LENGTH_LONG).show()
            return
        }
        // One endpoint serves both create and update, chosen by "action". Empty optional values
        // are sent as explicit JSON nulls rather than left out.
        val body = JSONObject()
            .put("action", if (existing == null) "create" else "update")
            .put("inmuebleId", inmuebleId)
            .put("nombre", nombre)
            .put("descripcion", if (descripcion.isBlank()) JSONObject.NULL else descripcion)
            .put("capacidad", capacidad ?: JSONObject.NULL)
            .put("tarifa", tarifa ?: JSONObject.NULL)
            .put("deposito", deposito ?: JSONObject.NULL)
            .put("activo", activo)
        // An id is added only for updates. Creates are keyed by `inmuebleId` alone.
        if (existing != null) body.put("id", existing.optString("id"))
        manageRequest(body, "Área guardada")
    }

    private fun confirmDelete(area: JSONObject) {
        AlertDialog.Builder(this)
            .setTitle("Eliminar área")
            .setMessage("¿Eliminar ${area.optString("nombre")}? También se eliminarán sus horarios y fotos.")
            .setPositiveButton("Eliminar") { _, _ ->
                val body = JSONObject()
                    .put("action", "delete")
                    .put("inmuebleId", inmuebleId)
                    .put("id", area.optString("id"))
                // Deleting goes through the same POST endpoint as saving, with action "delete".
                manageRequest(body, "Área eliminada")
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Shared POST for create, update and delete. On success it reloads the full list, so the
     * screen shows the server's state instead of patching `areas` locally.
     */
    private fun manageRequest(body: JSONObject, successMessage: String) {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.postJson("/api/mobile/areas-comunes", body, token)
            }
            progress.visibility = View.GONE
            if (!res.ok) {
                Toast.makeText(this@AreasComunesActivity, res.body.optString("error", "No se pudo guardar"), Toast.LENGTH_LONG).show()
                return@launch
            }
            Toast.makeText(this@AreasComunesActivity, successMessage, Toast.LENGTH_SHORT).show()
            loadAreas()
        }
    }

    private fun showAreaDetail(area: JSONObject) {
        val nombre = area.optString("nombre")
        val descripcion = area.optString("descripcion").trim()
        // Here the defaults are 0.0, unlike `loadAreas`. A missing price and a price of zero both
        // read as "Sin costo" or "No requiere".
        val tarifa = area.optDouble("tarifa", 0.0)
        val deposito = area.optDouble("deposito", 0.0)
        val horarios = area.optJSONArray("horarios")
        val horariosTxt = StringBuilder()
        if (horarios == null || horarios.length() == 0) {
            horariosTxt.append("Consultar disponibilidad con administración")
        } else {
            for (i in 0 until horarios.length()) {
                val h = horarios.getJSONObject(i)
                if (i > 0) horariosTxt.append("\n")
                // A missing "diaSemana" falls back to -1, which `nombreDia` renders as "Día".
                val dia = nombreDia(h.optInt("diaSemana", -1))
                horariosTxt.append("$dia: ${h.optString("horaInicio", "--:--")} – ${h.optString("horaFin", "--:--")}")
            }
        }
        val msg = buildString {
            append(if (descripcion.isNotBlank()) descripcion else "Sin descripción.")
            area.optInt("capacidad", 0).takeIf { it > 0 }?.let { append("\n\nCapacidad: $it personas") }
            append("\nTarifa: ${if (tarifa > 0) String.format("S/ %.2f", tarifa) else "Sin costo"}")
            append("\nDepósito: ${if (deposito > 0) String.format("S/ %.2f", deposito) else "No requiere"}")
            // Uses 30 minutes when the area has no "ventanaPagoMinutos".
            append("\nVentana para pagar: ${area.optInt("ventanaPagoMinutos", 30)} minutos")
            append("\n\nHorarios disponibles:\n$horariosTxt")
        }
        AlertDialog.Builder(this)
            .setTitle(nombre)
            .setMessage(msg)
            .setPositiveButton("Reservar") { _, _ ->
                promptReserva(area)
            }
            .setNegativeButton("Cerrar", null)
            .show()
    }

    /**
     * Both 0 and 7 map to Sunday, so either day-numbering convention displays correctly.
     */
    private fun nombreDia(dia: Int): String = when (dia) {
        1 -> "Lunes"
        2 -> "Martes"
        3 -> "Miércoles"
        4 -> "Jueves"
        5 -> "Viernes"
        6 -> "Sábado"
        0, 7 -> "Domingo"
        else -> "Día"
    }

    private fun promptReserva(area: JSONObject) {
        // Depends on the units loaded by the last `loadAreas`. If that call failed or returned no
        // units, booking stops here.
        if (unidadesResidente.isEmpty()) {
            Toast.makeText(this, "Sin unidad asociada a tu cuenta", Toast.LENGTH_LONG).show()
            return
        }
        // With more than one unit the user picks one first. The `return` keeps the first unit from
        // also opening a date picker.
        if (unidadesResidente.size > 1) {
            val labels = unidadesResidente.map { "Dpto ${it.second}" }.toTypedArray()
            AlertDialog.Builder(this)
                .setTitle("¿Para qué unidad reservas?")
                .setItems(labels) { _, idx ->
                    abrirSelectorFecha(area, unidadesResidente[idx])
                }
                .setNegativeButton("Cancelar", null)
                .show()
            return
        }
        abrirSelectorFecha(area, unidadesResidente.first())
    }

    private fun abrirSelectorFecha(area: JSONObject, unidad: Pair<String, String>) {
        val cal = Calendar.getInstance()
        // The picker starts at tomorrow. Setting `minDate` to this instant greys out today and
        // every earlier day.
        cal.add(Calendar.DATE, 1)
        val dialog = DatePickerDialog(
            this,
            { _, year, month, day ->
                val fecha = String.format("%04d-%02d-%02d", year, month + 1, day)
                askHours(area, unidad.first, unidad.second, fecha)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DATE)
        )
        dialog.datePicker.minDate = cal.timeInMillis
        dialog.show()
    }

    private fun askHours(area: JSONObject, unUnidadId: String, unUnidadCodigo: String, fecha: String) {
        val horaInicioInput = EditText(this).apply {
            hint = "Hora inicio (HH:MM)"
            // The start and end fields come prefilled with 10:00 and 12:00 and can be edited.
            setText("10:00")
            inputType = android.text.InputType.TYPE_CLASS_DATETIME or android.text.InputType.TYPE_DATETIME_VARIATION_TIME
        }
        val horaFinInput = EditText(this).apply {
            hint = "Hora fin (HH:MM)"
            setText("12:00")
            inputType = android.text.InputType.TYPE_CLASS_DATETIME or android.text.InputType.TYPE_DATETIME_VARIATION_TIME
        }
        val notas = EditText(this).apply {
            hint = "Notas para administración (opcional)"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            minLines = 2
        }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
            addView(horaInicioInput)
            addView(horaFinInput)
            addView(notas)
        }
        AlertDialog.Builder(this)
            .setTitle("Reservar ${area.optString("nombre")}")
            .setMessage("Dpto $unUnidadCodigo · $fecha\nCompleta el horario y, si necesitas, agrega una nota.")
            .setView(container)
            .setPositiveButton("Solicitar") { _, _ ->
                crearReserva(area.optString("id"), unUnidadId, fecha, horaInicioInput.text.toString().trim(), horaFinInput.text.toString().trim(), notas.text.toString().trim())
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun crearReserva(areaId: String, unUnidadId: String, fecha: String, horaInicio: String, horaFin: String, notas: String) {
        // Accepts only two-digit 24-hour times from 00:00 to 23:59. "9:00" and "24:00" are both
        // rejected.
        val regex = Regex("^([01]\\d|2[0-3]):[0-5]\\d$")
        if (!regex.matches(horaInicio) || !regex.matches(horaFin)) {
            Toast.makeText(this, "Usa horas válidas en formato HH:MM", Toast.LENGTH_LONG).show()
            return
        }
        // The token is read fresh from the session. If it is null, the method returns without any
        // message.
        val accessToken = SessionStore.accessToken ?: return
        val body = JSONObject()
            .put("areaComunId", areaId)
            .put("unidadId", unUnidadId)
            .put("fecha", fecha)
            .put("horaInicio", horaInicio)
            .put("horaFin", horaFin)
        // Notes are sent only when non-blank, so the key is otherwise absent.
        if (notas.isNotBlank()) body.put("notas", notas)
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            val res = withContext(Dispatchers.IO) {
                ApiClient.postJson("/api/mobile/reservas-area", body, accessToken)
            }
            progress.visibility = View.GONE
            if (!res.ok) {
                Toast.makeText(this@AreasComunesActivity, res.body.optString("error", "No se pudo reservar"), Toast.LENGTH_LONG).show()
                return@launch
            }
            val reserva = res.body.optJSONObject("reserva")
            val estado = reserva?.optString("estado") ?: "ok"
            val monto = reserva?.optDouble("monto", 0.0) ?: 0.0
            // Only the PENDIENTE_PAGO state shows the amount. Any other state is echoed raw, and a
            // response without "reserva" reports "ok".
            val txt = if (estado == "PENDIENTE_PAGO") {
                String.format("Reserva creada. Tienes ventana de pago (S/ %.2f). Confirma en portal o marca pagado en web.", monto)
            } else {
                "Reserva registrada ($estado)."
            }
            Toast.makeText(this@AreasComunesActivity, txt, Toast.LENGTH_LONG).show()
            // After a successful booking the history opens, reflecting the new booking.
            loadMisReservas()
        }
    }

    private fun loadMisReservas() {
        // History is per unit, so with no loaded units there is nothing to query.
        if (unidadesResidente.isEmpty()) {
            Toast.makeText(this, "Sin unidad asociada a tu cuenta", Toast.LENGTH_LONG).show()
            return
        }
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Units are fetched one after another on the IO dispatcher. The first failure stops
            // the loop. Because the error is then shown and the method returns, results gathered
            // so far are discarded.
            val (reservas, error) = withContext(Dispatchers.IO) {
                val combined = ArrayList<JSONObject>()
                var err: String? = null
                for (u in unidadesResidente) {
                    val (unUnidadId, unUnidadCodigo) = u
                    val res = ApiClient.getJson(
                        "/api/mobile/reservas-area?unidadId=$unUnidadId",
                        token
                    )
                    if (!res.ok) {
                        err = res.body.optString("error", "No se pudo cargar el historial")
                        break
                    }
                    res.body.optJSONArray("reservas")?.let { arr ->
                        for (i in 0 until arr.length()) {
                            // `put` adds the unit id and code to the parsed reservation object.
                            // `showReservaDetail` shows the code, and `marcarPagado` sends the id.
                            val r = arr.getJSONObject(i)
                                .put("unidadId", unUnidadId)
                                .put("unidadCodigo", unUnidadCodigo)
                            combined.add(r)
                        }
                    }
                }
                // Sorts newest first by joining date and start time. Zero-padded ISO dates
                // followed by HH:MM compare correctly as plain strings, which lets bookings from
                // different units interleave.
                combined.sortByDescending { it.optString("fecha") + it.optString("horaInicio") }
                combined to err
            }
            progress.visibility = View.GONE
            // An error takes precedence over any reservations collected.
            error?.let {
                Toast.makeText(this@AreasComunesActivity, it, Toast.LENGTH_LONG).show()
                return@launch
            }
            showHistorial(reservas)
        }
    }

    private fun showHistorial(reservas: List<JSONObject>) {
        if (reservas.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("Mis reservas")
                .setMessage("Todavía no tienes reservas registradas.")
                .setPositiveButton("Cerrar", null)
                .show()
            return
        }

        // Each label reads the area name from the nested "area" object and falls back to "Área"
        // when it is missing.
        val labels = reservas.map { r ->
            val area = r.optJSONObject("area")
            val areaNombre = area?.optString("nombre") ?: "Área"
            val fecha = r.optString("fecha")
            val inicio = r.optString("horaInicio")
            val fin = r.optString("horaFin")
            val estado = r.optString("estado")
            "$areaNombre · $fecha\n$inicio–$fin · ${estadoLabel(estado)}"
        }.toTypedArray()

        AlertDialog.Builder(this)
            .setTitle("Mis reservas")
            .setItems(labels) { _, idx ->
                showReservaDetail(reservas[idx])
            }
            .setNegativeButton("Cerrar", null)
            .show()
    }

    private fun showReservaDetail(reserva: JSONObject) {
        val area = reserva.optJSONObject("area")
        val nombre = area?.optString("nombre") ?: "Reserva"
        // Prices come from the nested area, not from the reservation. The total shown is simply
        // tarifa plus deposito.
        val tarifa = area?.optDouble("tarifa", 0.0) ?: 0.0
        val deposito = area?.optDouble("deposito", 0.0) ?: 0.0
        val estado = reserva.optString("estado")
        val msg = buildString {
            append("Unidad: ${reserva.optString("unidadCodigo")}\n")
            append("Fecha: ${reserva.optString("fecha")}\n")
            append("Horario: ${reserva.optString("horaInicio")} – ${reserva.optString("horaFin")}\n")
            append("Estado: ${estadoLabel(estado)}\n")
            append(String.format("Tarifa: S/ %.2f\n", tarifa))
            append(String.format("Depósito: S/ %.2f\n", deposito))
            append(String.format("Total: S/ %.2f", tarifa + deposito))
            val notas = reserva.optString("notas")
            // `optString` returns the text "null" for a JSON null, so that literal is filtered out
            // alongside blank values.
            if (!notas.isNullOrBlank() && notas != "null") append("\nNotas: $notas")
            val venceAt = reserva.optString("pagoVenceAt")
            if (!venceAt.isNullOrBlank() && venceAt != "null") {
                // An ISO timestamp such as "…T14:30:00Z" becomes "… 14:30". Taking 16 characters
                // keeps the date, hour and minute.
                append("\nPago disponible hasta: ${venceAt.replace("T", " ").take(16)}")
            }
        }
        val builder = AlertDialog.Builder(this)
            .setTitle(nombre)
            .setMessage(msg)
            .setNegativeButton("Cerrar", null)
        // The "Ya pagué" button appears only while the booking awaits payment.
        if (estado == "PENDIENTE_PAGO") {
            builder.setPositiveButton("Ya pagué") { _, _ -> marcarPagado(reserva) }
        }
        builder.show()
    }

    private fun marcarPagado(reserva: JSONObject) {
        // `unidadId` here is the value injected in `loadMisReservas`. A reservation object that
        // did not come through that path would send an empty string.
        val body = JSONObject()
            .put("action", "marcar_pagado")
            .put("reservaId", reserva.optString("id"))
            .put("unidadId", reserva.optString("unidadId"))
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.postJson("/api/mobile/reservas-area", body, token)
            }
            progress.visibility = View.GONE
            if (!res.ok) {
                Toast.makeText(this@AreasComunesActivity, res.body.optString("error", "No se pudo registrar el pago"), Toast.LENGTH_LONG).show()
                return@launch
            }
            Toast.makeText(this@AreasComunesActivity, "Pago informado. Espera la confirmación de administración.", Toast.LENGTH_LONG).show()
            // Reloads the history so the changed state of the reported payment is visible.
            loadMisReservas()
        }
    }

    /**
     * RESERVADO and APROBADA both read as "Reservada". Unknown states are humanised: "EN_REVISION"
     * becomes "En revision".
     */
    private fun estadoLabel(estado: String): String = when (estado) {
        "PENDIENTE_PAGO" -> "Pendiente de pago"
        "PAGO_REALIZADO" -> "Pago informado"
        "RESERVADO" -> "Reservada"
        "PENDIENTE" -> "Pendiente de aprobación"
        "APROBADA" -> "Reservada"
        "RECHAZADA" -> "Rechazada"
        "CANCELADA" -> "Cancelada"
        "COMPLETADA" -> "Completada"
        "EXPIRADA" -> "Expirada"
        else -> estado.replace("_", " ").lowercase().replaceFirstChar { c -> c.uppercase() }
    }
}
