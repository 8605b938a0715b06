/*
 * Lets a worker record today's attendance for the active inmueble in two steps, entry then exit,
 * each backed by a selfie and a GPS fix, and shows today's shift and, for management roles, a team
 * summary. A button tap runs onTapMarcar and then iniciarMarcado, which checks permissions, sets
 * the busy state, stores the pending type and opens FaceCaptureActivity. Its result comes back
 * through selfieLauncher, which compresses the photo and hands off to ejecutarMarcado to post the
 * mark and reload. pendingTipo, siguienteTipo and ocupado are shared state across these steps, and
 * the server's list of today's marks decides which type comes next.
 */
package com.example.gradinmapp.ui.asistencia

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.AppPermissions
import com.example.gradinmapp.LocationHelper
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityAsistenciaBinding
import com.example.gradinmapp.ocr.GradinmOcr
import com.example.gradinmapp.ui.common.InsetsHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsistenciaActivity : AppCompatActivity() {
    /**
     * Inflated only after the active-inmueble check in onCreate, so lifecycle code that can run
     * after an early finish must test isInitialized first.
     */
    private lateinit var binding: ActivityAsistenciaBinding
    /**
     * Type of the mark waiting for a photo. It is set just before the camera opens, cleared as
     * soon as the result arrives, and survives recreation through onSaveInstanceState.
     */
    private var pendingTipo: String? = null
    /**
     * Next mark the button will send; null means both marks are done today. It starts as ENTRADA
     * until actualizarBotonUnico applies the server state.
     */
    private var siguienteTipo: String? = "ENTRADA"
    /**
     * True from the start of a capture until the mark request finishes. cargarEstado checks it so
     * a reload does not hide the spinner or re-enable the button mid-mark.
     */
    private var ocupado = false

    /**
     * Only warns when any permission is denied. It does not resume an interrupted mark, so the
     * user has to tap again.
     */
    private val permissionLauncher = AppPermissions.register(this) { result ->
        if (result.values.any { !it }) {
            Toast.makeText(this, "Se necesita ubicación y cámara para marcar asistencia", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * pendingTipo is read and cleared before any check, so a cancelled or failed capture never
     * leaves a type behind for the next one. Every early exit releases the busy state, because
     * iniciarMarcado set it before launching the camera.
     */
    private val selfieLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        val tipo = pendingTipo
        pendingTipo = null
        if (activityResult.resultCode != RESULT_OK || tipo == null) {
            showStatus("Se requiere una foto para marcar")
            setBusy(false)
            return@registerForActivityResult
        }
        val path = activityResult.data?.getStringExtra(FaceCaptureActivity.EXTRA_PHOTO_PATH)
        if (path.isNullOrBlank()) {
            showStatus("No se obtuvo la foto")
            setBusy(false)
            return@registerForActivityResult
        }
        lifecycleScope.launch {
            showStatus("Registrando marcación…")
            // Compression runs on the IO dispatcher to keep file work off the main thread; its
            // result is passed as the evidence file.
            val jpg = withContext(Dispatchers.IO) { GradinmOcr.compressJpeg(File(path)) }
            ejecutarMarcado(tipo, jpg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an active inmueble id the screen closes before inflating the layout, leaving
        // binding uninitialized; onResume relies on that guard.
        SessionStore.ensureSingleInmuebleActive()
        if (SessionStore.activoInmuebleId.isNullOrBlank()) {
            Toast.makeText(this, "Selecciona un inmueble primero", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        binding = ActivityAsistenciaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applySystemBars(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        // Permissions are requested once on open, but the screen loads anyway; iniciarMarcado
        // checks them again before each mark.
        if (AppPermissions.missing(this).isNotEmpty()) {
            permissionLauncher.launch(AppPermissions.required)
        }

        binding.btnMarcar.setOnClickListener {
            onTapMarcar()
        }
        // A capture started before the screen was recreated still comes back with its type.
        pendingTipo = savedInstanceState?.getString("pendingTipo")
        // Restores the busy state for a capture still in flight, so the button stays off until
        // selfieLauncher's callback releases it.
        if (pendingTipo != null) setBusy(true)

        // The three loads launch independent coroutines, so their results can arrive in any order.
        cargarEstado()
        cargarTurnoHoy()
        cargarResumenSiAplica()
    }

    override fun onResume() {
        super.onResume()
        // On a fresh launch onResume follows onCreate, so all three loads run twice. The guard
        // covers the case where onCreate called finish before binding was set.
        if (::binding.isInitialized) {
            cargarEstado()
            cargarTurnoHoy()
            cargarResumenSiAplica()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null value is also stored, which clears any earlier pending type on restore.
        outState.putString("pendingTipo", pendingTipo)
    }

    /**
     * Management check that gates the summary card; with no user in the session it returns false.
     */
    private fun esJefeOAdmin(): Boolean {
        val rol = SessionStore.user?.role ?: return false
        return rol in setOf("SUPERADMIN", "GERENTE_GENERAL", "JEFE_ZONAL", "ADMINISTRADOR")
    }

    /**
     * Known shift codes get Spanish labels, unknown codes are shown as received, and null becomes
     * a dash.
     */
    private fun labelTipoTurno(tipo: String?): String {
        return when (tipo) {
            "DIA" -> "Día"
            "NOCHE" -> "Noche"
            "TURNO_DOBLE" -> "Turno doble"
            "DESCANSO" -> "Descanso"
            "COBERTURA" -> "Cobertura"
            else -> tipo ?: "—"
        }
    }

    private fun onTapMarcar() {
        val tipo = siguienteTipo
        // Normally unreachable because the button is disabled in the completed state, but it
        // guards a tap that lands before the button state updates.
        if (tipo == null) {
            Toast.makeText(this, "Ya marcaste ingreso y salida hoy", Toast.LENGTH_SHORT).show()
            return
        }
        iniciarMarcado(tipo)
    }

    /**
     * The first matching branch wins. No ENTRADA gives ENTRADA; ENTRADA without SALIDA gives
     * SALIDA; both give null with the button disabled. A SALIDA without an ENTRADA still falls
     * into the first branch.
     */
    private fun actualizarBotonUnico(tieneEntrada: Boolean, tieneSalida: Boolean) {
        when {
            !tieneEntrada -> {
                siguienteTipo = "ENTRADA"
                binding.btnMarcar.isEnabled = true
                binding.btnMarcar.text = "Marcar ingreso"
                binding.btnMarcar.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.success)
                binding.txtPaso.text = "Paso 1 de 2 · Foto + GPS al llegar al edificio"
            }
            !tieneSalida -> {
                siguienteTipo = "SALIDA"
                binding.btnMarcar.isEnabled = true
                binding.btnMarcar.text = "Marcar salida"
                binding.btnMarcar.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.brand_900)
                binding.txtPaso.text = "Paso 2 de 2 · Foto + GPS al terminar el turno"
            }
            else -> {
                siguienteTipo = null
                binding.btnMarcar.isEnabled = false
                binding.btnMarcar.text = "Jornada completa · Ya marcaste ingreso y salida"
                binding.btnMarcar.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.border)
                binding.txtPaso.text = "Listo por hoy. Buen trabajo."
            }
        }
    }

    /**
     * Any non-ok response is read as no published calendar, and a missing "hoy" object as no
     * assignment for today.
     */
    private fun cargarTurnoHoy() {
        val token = SessionStore.accessToken ?: return
        val inmuebleId = SessionStore.activoInmuebleId ?: return
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/turnos/hoy?inmuebleId=$inmuebleId", token)
            }
            if (!res.ok) {
                binding.txtTurnoHoy.text = "Turno hoy: sin calendario publicado"
                return@launch
            }
            val hoy = res.body.optJSONObject("hoy")
            if (hoy == null) {
                binding.txtTurnoHoy.text = "Turno hoy: sin asignación"
                return@launch
            }
            val tipo = hoy.optString("tipoTurno")
            val cubre = hoy.optString("cubreA", "")
            val linea = buildString {
                append("Turno hoy: ${labelTipoTurno(tipo)}")
                // org.json's optString turns a JSON null into the text "null", so that value is
                // treated as absent too.
                if (cubre.isNotBlank() && cubre != "null") {
                    append(" · cubres a $cubre")
                }
            }
            binding.txtTurnoHoy.text = linea
        }
    }

    /**
     * The card stays hidden for other roles and on any failed response. optInt returns 0 for
     * missing keys, and a missing "totales" object also makes every counter 0.
     */
    private fun cargarResumenSiAplica() {
        if (!esJefeOAdmin()) {
            binding.cardResumenJefe.visibility = android.view.View.GONE
            return
        }
        val token = SessionStore.accessToken ?: return
        val inmuebleId = SessionStore.activoInmuebleId ?: return
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/asistencia/resumen?inmuebleId=$inmuebleId", token)
            }
            if (!res.ok) {
                binding.cardResumenJefe.visibility = android.view.View.GONE
                return@launch
            }
            binding.cardResumenJefe.visibility = android.view.View.VISIBLE
            val totales = res.body.optJSONObject("totales")
            val periodo = res.body.optString("periodo")
            val hoyStr = res.body.optString("hoy")
            binding.txtResumenKpis.text = buildString {
                append("Hoy ($hoyStr)\n")
                append("● Presentes: ${totales?.optInt("presentesHoy") ?: 0}  ")
                append("○ Sin ingreso: ${totales?.optInt("sinIngresoHoy") ?: 0}\n")
                append("▶ En turno (falta salida): ${totales?.optInt("enTurnoHoy") ?: 0}  ")
                append("✓ Completos: ${totales?.optInt("completosHoy") ?: 0}\n")
                append("⚠ Tardanzas hoy: ${totales?.optInt("tardanzasHoy") ?: 0}\n\n")
                append("Periodo $periodo\n")
                append("Faltas acum.: ${totales?.optInt("faltasPeriodo") ?: 0}  ·  ")
                append("Tardanzas: ${totales?.optInt("tardanzasPeriodo") ?: 0}  ·  ")
                append("Equipo: ${totales?.optInt("trabajadores") ?: 0}")
            }
            binding.txtResumenLeyenda.text =
                "Cómo leerlo: Presentes = ya marcaron ingreso hoy. Faltas = días laborables sin ENTRADA (+ 3 tardanzas = 1 falta). Tardanzas = ingreso fuera de tolerancia."
            val items = res.body.optJSONArray("items")
            if (items != null && items.length() > 0) {
                val lineas = mutableListOf<String>()
                lineas.add("Detalle (hasta 10):")
                // The detail is capped at ten rows; for example, 25 items only render indexes 0 to
                // 9.
                for (i in 0 until minOf(items.length(), 10)) {
                    val o = items.getJSONObject(i)
                    val nombre = o.optString("nombre")
                    val faltas = o.optInt("faltas")
                    val tard = o.optInt("tardanzas")
                    val dias = o.optInt("diasMarcados")
                    val estado = o.optString("estadoHoy")
                    // Only "completo" and "en_turno" get their own marker; every other status,
                    // including an empty one, shows the hollow circle.
                    val emoji = when (estado) {
                        "completo" -> "✓"
                        "en_turno" -> "▶"
                        else -> "○"
                    }
                    lineas.add("$emoji $nombre: $dias días · $faltas faltas · $tard tard.")
                }
                binding.txtResumen.text = lineas.joinToString("\n")
            } else {
                binding.txtResumen.text = "Sin trabajadores asignados."
            }
        }
    }

    /**
     * Shows the spinner, fetches the estado payload and then fills the header, schedule, geofence
     * and today's marks. It finally recomputes the button from the marks found.
     */
    private fun cargarEstado() {
        val token = SessionStore.accessToken ?: return
        val inmuebleId = SessionStore.activoInmuebleId ?: return
        binding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/asistencia/estado?inmuebleId=$inmuebleId", token)
            }
            // The spinner is hidden before the ok check so it never stays visible after an error,
            // unless a mark is still in flight.
            if (!ocupado) binding.progress.visibility = android.view.View.GONE
            if (!res.ok) {
                showStatus(res.body.optString("error", "No se pudo cargar asistencia"))
                return@launch
            }
            val inm = res.body.optJSONObject("inmueble")
            binding.txtInmueble.text = inm?.optString("nombre") ?: SessionStore.activoInmuebleNombre
            val perfil = res.body.optJSONObject("perfil")
            // The tolerance defaults to 5 minutes when the profile lacks minutosTolerancia.
            binding.txtHorario.text = "Horario: ${perfil?.optString("horaEntrada")} – ${perfil?.optString("horaSalida")} · tolerancia ${perfil?.optInt("minutosTolerancia", 5)} min"
            showStatus(null)

            // The radius defaults to 100 m. Any geocercaTipo other than the three known ones,
            // including a missing one, is reported as not configured.
            val geocercaTipo = res.body.optString("geocercaTipo", "")
            val radio = res.body.optInt("geocercaRadioMetros", 100)
            val puntos = res.body.optJSONArray("geocercaPuntos")
            val nPuntos = puntos?.length() ?: 0
            binding.txtGeocerca.text = when (geocercaTipo) {
                "circulo" -> "Geocerca: círculo $radio m alrededor del edificio"
                "poligono" -> "Geocerca: polígono (debes estar dentro)"
                "puntos" -> "Marcación: $nPuntos punto(s)/garita (acércate a cualquiera)"
                else -> "Geocerca: no configurada — avisa a tu jefe"
            }

            val marcaciones = res.body.optJSONArray("marcacionesHoy")
            var tieneEntrada = false
            var tieneSalida = false
            // The entry and exit flags come only from the types in today's list. Any type other
            // than ENTRADA is labelled as an exit in the text.
            if (marcaciones == null || marcaciones.length() == 0) {
                binding.txtMarcaciones.text = "Aún no hay marcaciones hoy"
            } else {
                val lines = mutableListOf<String>()
                for (i in 0 until marcaciones.length()) {
                    val m = marcaciones.getJSONObject(i)
                    val tipo = m.optString("tipo")
                    if (tipo == "ENTRADA") tieneEntrada = true
                    if (tipo == "SALIDA") tieneSalida = true
                    val hora = m.optString("fechaHora").let { fmtHora(it) }
                    val tipoLabel = if (tipo == "ENTRADA") "Ingreso" else "Salida"
                    lines.add("$hora · $tipoLabel · ${m.optString("estado")}")
                }
                binding.txtMarcaciones.text = lines.joinToString("\n")
            }
            actualizarBotonUnico(tieneEntrada, tieneSalida)
            // A reload while a mark is in flight (onResume) keeps the button off until it ends.
            if (ocupado) binding.btnMarcar.isEnabled = false
            // Refreshes the location line after each state load so the shown fix matches the
            // current visit.
            refrescarUbicacion()
        }
    }

    /**
     * Only updates the display; ejecutarMarcado takes its own fix when posting.
     */
    private fun refrescarUbicacion() {
        if (!AppPermissions.hasLocation(this)) {
            binding.txtUbicacion.text = "Ubicación: permiso pendiente"
            return
        }
        lifecycleScope.launch {
            val loc = withContext(Dispatchers.IO) { LocationHelper.current(this@AsistenciaActivity) }
            binding.txtUbicacion.text = if (loc != null) {
                // String.format uses the default locale, so the decimal separator can be a comma.
                // A fix at -12.0464, -77.0428 with accuracy 8.4 shows "GPS: -12.04640, -77.04280
                // (±8 m)".
                String.format("GPS: %.5f, %.5f (±%.0f m)", loc.latitude, loc.longitude, loc.accuracy)
            } else {
                "GPS: no disponible. Activa la ubicación del teléfono."
            }
        }
    }

    private fun iniciarMarcado(tipo: String) {
        // Both permissions are required. On failure the request is relaunched and the method
        // returns without entering the busy state.
        if (!AppPermissions.hasLocation(this) || !AppPermissions.hasCamera(this)) {
            permissionLauncher.launch(AppPermissions.required)
            showStatus("Concede cámara y ubicación para marcar")
            return
        }
        setBusy(true)
        showStatus("Toma una foto para evidenciar tu marcación…")
        // Set before launching so the result callback, or a recreated activity through the saved
        // state, knows which mark to send.
        pendingTipo = tipo
        val intent = Intent(this, FaceCaptureActivity::class.java).apply {
            putExtra(FaceCaptureActivity.EXTRA_MODE, FaceCaptureActivity.MODE_EVIDENCE)
        }
        selfieLauncher.launch(intent)
    }

    private fun ejecutarMarcado(tipo: String, evidencia: File?) {
        val token = SessionStore.accessToken ?: return
        val inmuebleId = SessionStore.activoInmuebleId ?: return
        lifecycleScope.launch {
            // A fresh location is taken at posting time rather than reusing the one shown on
            // screen. Without a fix the busy state is released and nothing is sent.
            val loc = withContext(Dispatchers.IO) { LocationHelper.current(this@AsistenciaActivity) }
            if (loc == null) {
                setBusy(false)
                showStatus("No se pudo obtener GPS. Activa ubicación e intenta de nuevo.")
                return@launch
            }
            binding.txtUbicacion.text = String.format("GPS: %.5f, %.5f (±%.0f m)", loc.latitude, loc.longitude, loc.accuracy)
            val res = withContext(Dispatchers.IO) {
                ApiClient.postMarcarAsistencia(
                    token,
                    inmuebleId,
                    tipo,
                    loc.latitude,
                    loc.longitude,
                    100.0,
                    Build.MODEL,
                    evidencia,
                    1
                )
            }
            // Busy is cleared before the ok check, so both the success and error paths give the
            // button back.
            setBusy(false)
            if (!res.ok) {
                showStatus(res.body.optString("error", "No se pudo marcar"))
                return@launch
            }
            val m = res.body.optJSONObject("marcacion")
            val tipoLabel = if (m?.optString("tipo") == "ENTRADA") "Ingreso" else "Salida"
            Toast.makeText(
                this@AsistenciaActivity,
                "$tipoLabel registrada · ${m?.optString("estado")}",
                Toast.LENGTH_LONG
            ).show()
            // Reloading estado lets the server's mark list decide the next type, instead of
            // advancing siguienteTipo locally.
            cargarEstado()
            cargarResumenSiAplica()
        }
    }

    /**
     * The button is enabled only when idle and a next type exists, so a completed day stays
     * disabled after any mark.
     */
    private fun setBusy(busy: Boolean) {
        ocupado = busy
        binding.progress.visibility = if (busy) android.view.View.VISIBLE else android.view.View.GONE
        binding.btnMarcar.isEnabled = !busy && siguienteTipo != null
    }

    /**
     * A null or blank message hides the status line; cargarEstado uses this to clear old errors
     * after a successful load.
     */
    private fun showStatus(msg: String?) {
        if (msg.isNullOrBlank()) {
            binding.txtStatus.visibility = android.view.View.GONE
            return
        }
        binding.txtStatus.visibility = android.view.View.VISIBLE
        binding.txtStatus.text = msg
    }

    /**
     * The first pattern expects UTC with milliseconds; for example, "T13:05:09.123Z" becomes 08:05
     * on a device at UTC−5. A parse failure falls back to a pattern without milliseconds, and if
     * that also fails the raw string is returned.
     */
    private fun fmtHora(iso: String): String {
        return try {
            val inFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val outFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
            inFmt.parse(iso)?.let { outFmt.format(it) } ?: iso.takeLast(8).take(5)
        } catch (_: Exception) {
            // Fallback for timestamps without milliseconds
            try {
                val inFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                val outFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                outFmt.format(inFmt.parse(iso)!!)
            } catch (_: Exception) {
                iso
            }
        }
    }
}
