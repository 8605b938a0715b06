/*
 * Shows a month's shift calendar for the property chosen in SessionStore. onCreate stops early
 * when no property is active; otherwise it starts on the current month and wires the previous/next
 * buttons, and each of them runs cargar. cargar fetches the month off the main thread and stores
 * hoyIso, items and porDia. It then calls actualizarMiTurnoHoy and pintarCalendario, which read
 * only those fields. Each day cell opens mostrarModalDia, which filters items by date and lists
 * them through TurnoPersonaAdapter. A failed load leaves the previous month's fields and grid
 * untouched.
 */
package com.example.gradinmapp.ui.horario

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityHorarioBinding
import com.example.gradinmapp.databinding.DialogTurnosDiaBinding
import com.example.gradinmapp.databinding.ItemTurnoPersonaBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

/**
 * Fuente: `GET /api/mobile/turnos/calendario`.
 */
class HorarioActivity : AppCompatActivity() {

    /**
     * Assigned only after the property check in onCreate; cargar is never reached before that.
     */
    private lateinit var binding: ActivityHorarioBinding
    /**
     * month is 1-based (1..12), while Calendar.MONTH is 0-based, hence the +1 when reading and -1
     * when indexing meses or setting a Calendar.
     */
    private var year = 0
    private var month = 0
    /**
     * Server's "hoy" in yyyy-MM-dd form, compared as a plain string with keys built the same way;
     * empty until a load succeeds.
     */
    private var hoyIso = ""
    /**
     * Flat list of shift objects for the month; each is read for fecha, usuarioId, tipoTurno,
     * nombre, cubreANombre and esDescansero.
     */
    private var items = JSONArray()
    /**
     * Keyed by yyyy-MM-dd, each value holding dia, noche and descanso counts for that day.
     */
    private var porDia = JSONObject()
    /**
     * Job of the running load, kept so the next cargar can cancel it.
     */
    private var carga: Job? = null

    private val meses = arrayOf(
        "enero",
        "febrero",
        "marzo",
        "abril",
        "mayo",
        "junio",
        "julio",
        "agosto",
        "septiembre",
        "octubre",
        "noviembre",
        "diciembre",
    )

    /**
     * Blank when no user is logged in; actualizarMiTurnoHoy treats blank as no user.
     */
    private fun getMiUsuarioId(): String = SessionStore.user?.id ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SessionStore.activoInmuebleId.isNullOrBlank()) {
            Toast.makeText(this, "Selecciona un inmueble primero", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        binding = ActivityHorarioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        val now = Calendar.getInstance()
        year = now.get(Calendar.YEAR)
        month = now.get(Calendar.MONTH) + 1

        binding.txtInmueble.text = SessionStore.activoInmuebleNombre ?: "Inmueble"

        // January steps back to December of the previous year; any other month just decrements.
        // Every click starts a new load.
        binding.btnMesPrev.setOnClickListener {
            if (month == 1) {
                month = 12
                year--
            } else month--
            cargar()
        }
        binding.btnMesNext.setOnClickListener {
            if (month == 12) {
                month = 1
                year++
            } else month++
            cargar()
        }

        cargar()
    }

    /**
     * Zero-padded yyyy-MM with Locale.US so digits stay ASCII, e.g. month 3 becomes "-03". Used in
     * the query and as a prefix test on hoyIso.
     */
    fun periodo() = String.format(Locale.US, "%04d-%02d", year, month)

    /**
     * Unknown types are shown as received; a missing tipoTurno arrives from optString as an empty
     * string, not null, so it shows empty rather than the dash.
     */
    private fun labelTipo(tipo: String?): String = when (tipo) {
        "DIA" -> "Día"
        "NOCHE" -> "Noche"
        "COBERTURA" -> "Cobertura"
        "TURNO_DOBLE" -> "Turno doble"
        "DESCANSO" -> "Descanso"
        else -> tipo ?: "—"
    }

    /**
     * Returns without any visible change when there is no token or no active property.
     */
    private fun cargar() {
        val token = SessionStore.accessToken ?: return
        val inmId = SessionStore.activoInmuebleId ?: return
        binding.progress.visibility = View.VISIBLE
        binding.txtStatus.visibility = View.GONE

        // The title updates before the request, so it shows the new month even if the load fails.
        binding.txtMes.text = meses[month - 1].replaceFirstChar { it.uppercase() } + " $year"

        // lifecycleScope cancels the request when the activity is destroyed, and a newer month's
        // load cancels this one, so a late answer never paints another month. The view updates
        // after withContext run on the main thread.
        carga?.cancel()
        carga = lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.getJson(
                    "/api/mobile/turnos/calendario?inmuebleId=$inmId&periodo=${periodo()}",
                    token,
                )
            }
            // Hidden on both success and failure, before the branch.
            binding.progress.visibility = View.GONE
            // Shows the server's "error" text when present, otherwise a fixed message; the grid
            // keeps its previous content.
            if (!res.ok) {
                binding.txtStatus.visibility = View.VISIBLE
                binding.txtStatus.text =
                    res.body.optString("error", "No se pudo cargar el horario")
                return@launch
            }
            // Missing keys fall back to empty values, so the later steps run on an empty month
            // instead of failing.
            hoyIso = res.body.optString("hoy", "")
            items = res.body.optJSONArray("items") ?: JSONArray()
            porDia = res.body.optJSONObject("porDia") ?: JSONObject()

            val estado = res.body.optString("estado", "—")
            binding.txtEstado.text = "Estado: $estado"

            val cfg = res.body.optJSONObject("config")
            binding.txtConfig.text = if (cfg != null) {
                "Día ${cfg.optString("horaInicioDia")}–${cfg.optString("horaFinDia")} · " +
                    "Noche ${cfg.optString("horaInicioNoche")}–${cfg.optString("horaFinNoche")}"
            } else {
                "Horarios aún no configurados en este edificio"
            }

            // Both must run after the three fields above are replaced, since they read only those
            // fields.
            actualizarMiTurnoHoy()
            pintarCalendario()
        }
    }

    private fun actualizarMiTurnoHoy() {
        val uid = getMiUsuarioId()
        // When today is outside the shown month, or hoyIso is blank, the user is told to switch
        // months; when today is in the month but no user id exists, only a generic hint appears.
        if (hoyIso.isBlank() || !hoyIso.startsWith(periodo()) || uid.isBlank()) {
            binding.txtMiTurno.text = if (hoyIso.startsWith(periodo())) {
                "Hoy: consulta el calendario."
            } else {
                "Cambia al mes actual para ver tu turno de hoy."
            }
            return
        }
        var mio: JSONObject? = null
        // Linear scan that keeps the first entry matching today and this user.
        for (i in 0 until items.length()) {
            val o = items.getJSONObject(i)
            if (o.optString("fecha") == hoyIso && o.optString("usuarioId") == uid) {
                mio = o
                break
            }
        }
        binding.txtMiTurno.text = if (mio == null) {
            "Hoy: sin turno publicado para ti."
        } else {
            val cubre = mio.optString("cubreANombre", "")
            val sb = StringBuilder("Hoy: ${labelTipo(mio.optString("tipoTurno"))}")
            // org.json's optString returns the text "null" for a JSON null, so both checks are
            // needed to skip an absent cover name.
            if (cubre.isNotBlank() && cubre != "null") sb.append(" · cubres a $cubre")
            sb.toString()
        }
    }

    private fun pintarCalendario() {
        binding.gridCalendario.removeAllViews()
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1)
        // All three fields are set before any get, so Calendar resolves them together and a
        // current day such as 31 never spills into the next month.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6: Monday (2+5)%7=0, Sunday
        // (1+5)%7=6. This is the number of leading blank cells.
        val firstDow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Ancho de celda para 7 columnas, descontando el padding horizontal y los márgenes
        val metrics = resources.displayMetrics
        val gapPx = (4 * metrics.density).toInt()
        val screenW = metrics.widthPixels
        val horizontalPaddingPx = (16f * 2 * metrics.density).toInt()
        // Example: density 2 and 1080 px width give gap 8, padding 64, cell (1080-64-56)/7 = 137
        // px.
        val cellPx = (screenW - horizontalPaddingPx - gapPx * 7) / 7
        // Applies only to spacers; day cells wrap their content.
        val cellHeightPx = (68 * metrics.density).toInt()

        repeat(firstDow) {
            addSpacer(binding.gridCalendario, cellPx, cellHeightPx, gapPx)
        }

        for (day in 1..daysInMonth) {
            // Built in the same format as porDia keys, item fecha and hoyIso, so string equality
            // matches them.
            val iso = String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
            val v = layoutInflater.inflate(R.layout.item_cal_day, binding.gridCalendario, false)
            val cellRoot = v.findViewById<View>(R.id.cellRoot)
            val txtNum = v.findViewById<TextView>(R.id.txtDayNum)
            val txtSummary = v.findViewById<TextView>(R.id.txtDaySummary)

            txtNum.text = day.toString()
            // A day with no entry shows a dash; an entry whose counts are all zero shows an empty
            // summary.
            val agg = porDia.optJSONObject(iso)
            if (agg != null) {
                val parts = ArrayList<String>()
                val dia = agg.optInt("dia")
                val noche = agg.optInt("noche")
                val descanso = agg.optInt("descanso")
                if (dia > 0) parts.add("$dia día")
                if (noche > 0) parts.add("$noche noche")
                if (descanso > 0) parts.add("$descanso desc.")
                txtSummary.text = parts.joinToString("\n")
            } else {
                txtSummary.text = "—"
            }

            if (iso == hoyIso) {
                cellRoot.setBackgroundResource(R.drawable.bg_cal_day_today)
                txtNum.setTextColor(ContextCompat.getColor(this, R.color.brand_900))
            } else {
                cellRoot.setBackgroundResource(R.drawable.bg_cal_day)
            }

            // iso and day are fresh vals each iteration, so every cell opens its own day.
            cellRoot.setOnClickListener { mostrarModalDia(iso, day) }

            val lp = GridLayout.LayoutParams().apply {
                width = cellPx
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(gapPx / 2, gapPx / 2, gapPx / 2, gapPx / 2)
            }
            binding.gridCalendario.addView(v, lp)
        }

        val used = firstDow + daysInMonth
        // Pads the last row to seven cells: firstDow 6 with 31 days uses 37, 37%7=2, so 5 spacers.
        // The outer %7 turns a full row into 0 instead of 7.
        val trailing = (7 - (used % 7)) % 7
        repeat(trailing) {
            addSpacer(binding.gridCalendario, cellPx, cellHeightPx, gapPx)
        }
    }

    /**
     * Same width, weight and margins as a day cell, so blank and filled cells line up in columns.
     */
    private fun addSpacer(grid: GridLayout, widthPx: Int, heightPx: Int, gapPx: Int) {
        val spacer = View(this)
        val lp = GridLayout.LayoutParams().apply {
            width = widthPx
            height = heightPx
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            setMargins(gapPx / 2, gapPx / 2, gapPx / 2, gapPx / 2)
        }
        grid.addView(spacer, lp)
    }

    /**
     * COBERTURA, DIA and TURNO_DOBLE share rank 0, NOCHE is 1, and anything else, DESCANSO
     * included, is 2.
     */
    private fun orderTipo(tipo: String): Int = when (tipo) {
        "COBERTURA" -> 0
        "DIA" -> 0
        "NOCHE" -> 1
        "TURNO_DOBLE" -> 0
        else -> 2
    }

    /**
     * Returns the input unchanged unless it splits into exactly three parts; each part must be
     * numeric, because toInt throws otherwise, and the month must be 1..12 to index meses.
     */
    private fun formatearFechaLarga(iso: String): String {
        val parts = iso.split("-")
        if (parts.size != 3) return iso
        val y = parts[0].toInt()
        val mo = parts[1].toInt()
        val d = parts[2].toInt()
        val cal = Calendar.getInstance()
        // Only the date fields are replaced; the time of day stays, which does not affect
        // DAY_OF_WEEK.
        cal.set(y, mo - 1, d)
        val dow = cal.get(Calendar.DAY_OF_WEEK)
        val diaSemana = when (dow) {
            Calendar.SUNDAY -> "domingo"
            Calendar.MONDAY -> "lunes"
            Calendar.TUESDAY -> "martes"
            Calendar.WEDNESDAY -> "miércoles"
            Calendar.THURSDAY -> "jueves"
            Calendar.FRIDAY -> "viernes"
            else -> "sábado"
        }
        return "$diaSemana $d de ${meses[mo - 1]} de $y"
    }

    private fun mostrarModalDia(iso: String, day: Int) {
        val list = ArrayList<JSONObject>()
        for (i in 0 until items.length()) {
            val o = items.getJSONObject(i)
            if (o.optString("fecha") == iso) list.add(o)
        }
        // Sorts by type rank, then by nombre within the same rank.
        list.sortWith(
            compareBy(
                { orderTipo(it.optString("tipoTurno")) },
                { it.optString("nombre") },
            ),
        )

        val dialogBinding = DialogTurnosDiaBinding.inflate(layoutInflater)
        // Capitalises only the first letter using Spanish rules, e.g. "lunes 3 de marzo…" becomes
        // "Lunes 3 de marzo…".
        val prettyDate = formatearFechaLarga(iso).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale("es")) else it.toString()
        }
        dialogBinding.txtDialogFecha.text = prettyDate

        if (list.isEmpty()) {
            dialogBinding.txtDialogVacio.visibility = View.VISIBLE
            dialogBinding.listTurnos.visibility = View.GONE
        } else {
            dialogBinding.txtDialogVacio.visibility = View.GONE
            dialogBinding.listTurnos.visibility = View.VISIBLE
            dialogBinding.listTurnos.layoutManager = LinearLayoutManager(this)
            // labelTipo is passed as a lambda because the adapter is a nested class with no
            // reference to the activity.
            dialogBinding.listTurnos.adapter = TurnoPersonaAdapter(list) { labelTipo(it) }
        }

        // A null listener still closes the dialog when "Cerrar" is pressed.
        AlertDialog.Builder(this)
            .setTitle("Turnos del día $day")
            .setView(dialogBinding.root)
            .setPositiveButton("Cerrar", null)
            .show()
    }

    /**
     * Read-only adapter over the day's already sorted shift list; it never changes after creation.
     */
    private class TurnoPersonaAdapter(
        private val data: List<JSONObject>,
        private val label: (String) -> String,
    ) : RecyclerView.Adapter<TurnoPersonaAdapter.VH>() {

        class VH(val b: ItemTurnoPersonaBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemTurnoPersonaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(b)
        }

        override fun getItemCount() = data.size

        /**
         * txtCubre visibility is set in both branches because holders are recycled and could
         * otherwise keep a previous row's state.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val turno = data[position]
            val nombre = turno.optString("nombre")
            val descansero = turno.optBoolean("esDescansero")
            holder.b.txtNombre.text = if (descansero) "$nombre · descansero" else nombre
            val cubre = turno.optString("cubreANombre", "")
            if (cubre.isNotBlank() && cubre != "null") {
                holder.b.txtCubre.visibility = View.VISIBLE
                holder.b.txtCubre.text = "Cubre a $cubre"
            } else {
                holder.b.txtCubre.visibility = View.GONE
            }
            holder.b.txtTipo.text = label(turno.optString("tipoTurno"))
        }
    }
}
