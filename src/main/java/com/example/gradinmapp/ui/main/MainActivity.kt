/*
 * Runs the signed-in home screen: a navigation drawer rebuilt from NavConfig sections, shortcut
 * cards, and a banner for the active property (inmueble). onCreate sends the user to login when
 * there is no session. It then validates the session in the background, loads per-user view flags
 * from the server and checks the minimum app version. Drawer items get integer ids that actionById
 * maps to action strings, and handleNav dispatches those strings to a submenu change, logout or
 * another screen. Most features pass through openRequireInmueble so that a property is active
 * first, and the session-ending paths clear SessionStore and then call goLogin.
 */
package com.example.gradinmapp.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.AppPermissions
import com.example.gradinmapp.NavConfig
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.UpdateGate
import com.example.gradinmapp.databinding.ActivityMainBinding
import com.example.gradinmapp.push.PushRegistrar
import com.example.gradinmapp.ui.areas.AreasComunesActivity
import com.example.gradinmapp.ui.asistencia.AsistenciaActivity
import com.example.gradinmapp.ui.common.InsetsHelper
import com.example.gradinmapp.ui.horario.HorarioActivity
import com.example.gradinmapp.ui.inmuebles.InmueblePickerActivity
import com.example.gradinmapp.ui.lecturas.LecturasActivity
import com.example.gradinmapp.ui.login.LoginActivity
import com.example.gradinmapp.ui.notificaciones.NotificacionesActivity
import com.example.gradinmapp.ui.perfil.PerfilActivity
import com.example.gradinmapp.ui.placeholder.SectionPlaceholderActivity
import com.example.gradinmapp.ui.recibos.RecibosActivity
import com.example.gradinmapp.ui.solicitudes.SolicitudesActivity
import com.example.gradinmapp.ui.unidades.UnidadesListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    /**
     * Only assigned in onCreate after the login check, so onResume and refreshHomeCards test
     * isInitialized before touching views.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * Menu item id to action string for the items currently in the drawer; rebuildMenu clears and
     * refills it, so an id is only meaningful for the current menu contents.
     */
    private val actionById = mutableMapOf<Int, String>()
    /**
     * Posting through the main looper lets the unauthorized callback show a Toast and start
     * activities whatever thread ApiClient invokes it on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** `null` = raíz del menú; id = sección abierta (submenú) */
    private var menuGroupId: String? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The result maps each permission to whether it was granted,
     * and the Toast appears only when at least one entry is false.
     */
    private val permissionLauncher = AppPermissions.register(this) { result ->
        val denied = result.filterValues { !it }.keys
        if (denied.isNotEmpty()) {
            Toast.makeText(
                this,
                "Algunos permisos fueron denegados. Actívalos en Ajustes para usar cámara, GPS y avisos.",
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    /**
     * RESULT_OK means the picker changed the active property, so the drawer returns to its root
     * and cards and banner re-read SessionStore; any other result code leaves the screen as it
     * was.
     */
    private val inmueblePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            menuGroupId = null
            rebuildMenu()
            refreshHomeCards()
            refreshInmuebleBanner()
            SessionStore.activoInmuebleNombre?.takeIf { it.isNotBlank() }?.let { nombre ->
                Toast.makeText(this, "Activo: $nombre", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Redirecting before inflation leaves binding uninitialized, which is the state the
        // isInitialized guards check for.
        if (!SessionStore.isLoggedIn) {
            goLogin()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applySystemBars(binding.mainContent)

        // Runs before the menu, cards and banner are built, since they all read the active
        // property from SessionStore.
        SessionStore.ensureSingleInmuebleActive()

        // The isFinishing check keeps a second 401 from navigating again once this activity is
        // already closing.
        ApiClient.setOnUnauthorized {
            mainHandler.post {
                if (isFinishing) return@post
                SessionStore.clear()
                Toast.makeText(this, "Sesión expirada. Vuelve a iniciar sesión.", Toast.LENGTH_LONG).show()
                goLogin()
            }
        }

        // ensureSession runs on the IO dispatcher; the view flags are loaded only after it
        // succeeds, so loadVistas never runs against a rejected session.
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) { ApiClient.ensureSession() }
            if (!ok) {
                SessionStore.clear()
                Toast.makeText(
                    this@MainActivity,
                    "Sesión inválida o expirada. Inicia sesión de nuevo.",
                    Toast.LENGTH_LONG,
                ).show()
                goLogin()
                return@launch
            }
            loadVistas()
        }
        // A missing intent or missing extra both count as false.
        val checkUpdate = intent?.getBooleanExtra("check_update", false) == true
        // Gate de versión mínima: bloquea solo si la actualización es obligatoria.
        lifecycleScope.launch {
            val r = UpdateGate.fetch()
            if (r.isSuccess) {
                val info = r.getOrThrow()
                // A failed fetch shows nothing. An outdated version only blocks when forceUpdate
                // is set, and check_update below already shows the dialog for it.
                if (UpdateGate.isOutdated(info) && info.forceUpdate && !checkUpdate) {
                    UpdateGate.showBlockDialog(this@MainActivity, info) {
                        SessionStore.clear()
                        goLogin()
                    }
                }
            }
        }

        // Con check_update en el intent, recheck inmediato sin exigir forceUpdate.
        if (checkUpdate) {
            lifecycleScope.launch {
                val r = UpdateGate.fetch()
                if (r.isSuccess) {
                    val info = r.getOrThrow()
                    // In this recheck any outdated version opens the dialog, forced or not, and
                    // its callback ends the session the same way as the forced gate.
                    if (UpdateGate.isOutdated(info)) {
                        UpdateGate.showBlockDialog(this@MainActivity, info) {
                            SessionStore.clear()
                            goLogin()
                        }
                    }
                }
            }
        }

        // Both accessibility descriptions reuse app_name; syncState makes the toolbar icon match
        // the drawer's current open or closed state.
        setSupportActionBar(binding.toolbar)
        val toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbar, R.string.app_name, R.string.app_name
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        val u = SessionStore.user
        // A user without a name still gets the greeting with an empty name.
        binding.welcomeText.text = "Hola, ${u?.name.orEmpty()}"
        binding.roleBadge.text = labelRol(SessionStore.user?.role)
        binding.roleBadge.visibility = View.VISIBLE

        // Any exception from push setup is swallowed so channel creation or token flushing cannot
        // stop the home screen from loading.
        try {
            PushRegistrar.ensureChannel(this)
            PushRegistrar.flushPending(this)
        } catch (_: Exception) {
        }

        bindPerfilHeader()

        binding.cardAsistencia.setOnClickListener { openAsistencia() }
        binding.cardHorario.setOnClickListener { openHorario() }
        binding.cardLecturas.setOnClickListener { openLecturas() }
        binding.cardRecibos.setOnClickListener { openRecibos() }
        // The solicitudes card opens common areas, matching the canManageAreas check that controls
        // its visibility.
        binding.cardSolicitudes.setOnClickListener { openAreas() }
        binding.cardNotificaciones.setOnClickListener {
            startActivity(Intent(this, NotificacionesActivity::class.java))
        }

        rebuildMenu()
        refreshHomeCards()
        refreshInmuebleBanner()
        requestAppPermissions()

        // Back and open-group actions only swap the menu contents, so the drawer stays open for
        // them; every other action closes it first. Returning false for an unmapped id leaves the
        // item unselected.
        binding.navView.setNavigationItemSelectedListener { menuItem ->
            val action = actionById[menuItem.itemId]
            if (action != null) {
                if (action != "__menu_back__" && !action.startsWith("__open__:")) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                }
                handleNav(action, menuItem.title?.toString().orEmpty())
                true
            } else {
                false
            }
        }
    }

    /**
     * Known role codes get display labels, for example "JEFE_ZONAL" becomes "Jefe Zonal"; an
     * unknown code is shown as-is and a null role becomes "Perfil".
     */
    private fun labelRol(role: String?): String =
        when (role) {
            "SUPERADMIN" -> "Superadmin"
            "GERENTE_GENERAL" -> "Gerente General"
            "JEFE_ZONAL" -> "Jefe Zonal"
            "ADMINISTRADOR" -> "Administrador"
            "OPERATIVO_TECNICO" -> "Operativo · Técnico"
            "COORDINADOR_SEGURIDAD" -> "Coord. Seguridad"
            "OPERATIVO_SEGURIDAD" -> "Operativo · Seguridad"
            "COORDINADOR_LIMPIEZA" -> "Coord. Limpieza"
            "OPERATIVO_LIMPIEZA" -> "Operativo · Limpieza"
            "PROPIETARIO" -> "Propietario"
            "INQUILINO" -> "Inquilino"
            else -> role ?: "Perfil"
        }

    private fun bindPerfilHeader() {
        // Returns quietly when the navigation view has no header.
        val header = binding.navView.getHeaderView(0) ?: return
        val u = SessionStore.user
        header.findViewById<TextView>(R.id.perfilNombre).text = u?.name ?: "Usuario"
        header.findViewById<TextView>(R.id.perfilEmail).text = u?.email.orEmpty()
        header.findViewById<TextView>(R.id.perfilRol).text = labelRol(u?.role)
        header.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, PerfilActivity::class.java))
        }
    }

    /**
     * Fetches the user's context and stores its "vistas" object as key-to-boolean flags. No token
     * means no request. A 401 logs out, while any other failure or a missing "vistas" object keeps
     * the previously saved flags. optBoolean falls back to true, so {"recibos": false, "lecturas":
     * "x"} saves recibos=false and lecturas=true. Menu and cards are rebuilt afterwards so the new
     * flags take effect.
     */
    private fun loadVistas() {
        val token = SessionStore.accessToken ?: return
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                ApiClient.getJson("/api/mobile/me/contexto", token)
            }
            if (result.code == 401) {
                SessionStore.clear()
                goLogin()
                return@launch
            }
            if (!result.ok) return@launch
            val vistas = result.body.optJSONObject("vistas") ?: return@launch
            val map = mutableMapOf<String, Boolean>()
            for (key in vistas.keys()) {
                map[key] = vistas.optBoolean(key, true)
            }
            SessionStore.saveVistas(map)
            rebuildMenu()
            refreshHomeCards()
        }
    }

    private fun requestAppPermissions() {
        // Nothing is shown when every required permission is already granted; otherwise the
        // rationale dialog comes first and only "Permitir" triggers the system request.
        if (AppPermissions.missing(this).isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle("Permisos necesarios")
            .setMessage(
                """
                Gradinm necesita:

                • Cámara — fotos de contómetros
                • Ubicación — marcar asistencia en el edificio
                • Notificaciones — avisos de tardanzas y solicitudes

                Sin estos permisos algunas funciones no podrán usarse.
                """.trimIndent(),
            )
            .setPositiveButton("Permitir") { _, _ ->
                permissionLauncher.launch(AppPermissions.required)
            }
            .setNegativeButton("Ahora no", null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        // Skipped when onCreate redirected to login. Otherwise it re-reads SessionStore each time
        // the screen returns to the foreground so drawer, cards and banner reflect its current
        // state.
        if (::binding.isInitialized) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { ApiClient.ensureSession() }
            }
            rebuildMenu()
            refreshHomeCards()
            refreshInmuebleBanner()
        }
    }

    /**
     * Rebuilds the whole drawer from NavConfig for the current property, flags, view settings and
     * role. With menuGroupId set, it shows a back item, that section's items and the footer. If
     * the section is no longer present or has no items, menuGroupId is reset and the root is built
     * instead. At the root, a section with items gets "  ›" and an "__open__:id" action. A section
     * without items maps to a direct action, for example "lecturas" becomes "registros.lecturas".
     */
    private fun rebuildMenu() {
        val menu = binding.navView.menu
        menu.clear()
        actionById.clear()

        val hasInmueble = !SessionStore.activoInmuebleId.isNullOrBlank()
        val flags = SessionStore.activoFlags()
        val vistas = SessionStore.vistas()
        val sections = NavConfig.sections(
            tieneInmuebleActivo = hasInmueble,
            flags = flags,
            vistas = vistas,
            role = SessionStore.user?.role,
        )

        // Generated ids start at 1000 and grow by one per item, staying apart from the fixed
        // footer ids 9000 and 9001.
        var itemId = 1000
        val openId = menuGroupId
        if (openId != null) {
            val group = sections.find { it.id == openId }
            val items = group?.items
            if (items != null && items.isNotEmpty()) {
                menu.add(Menu.NONE, itemId++, Menu.NONE, "← Menú")
                    .setCheckable(false)
                // itemId was already post-incremented by add, so the item just added has id itemId
                // - 1.
                actionById[itemId - 1] = "__menu_back__"
                for (item in items) {
                    menu.add(Menu.NONE, itemId++, Menu.NONE, item.label)
                        .setCheckable(false)
                    actionById[itemId - 1] = item.action
                }
                appendFooter(menu)
                return
            }
            menuGroupId = null
        }

        for (section in sections) {
            // The property switcher section is left out of the root when the user has at most one
            // property.
            if (section.id == "inmuebles" && !SessionStore.hasMultipleInmuebles()) continue
            menu.add(Menu.NONE, itemId++, Menu.NONE, section.label + (if (section.items?.isNotEmpty() == true) "  ›" else ""))
                .setCheckable(false)
            val openGroup = section.items?.isNotEmpty() == true
            actionById[itemId - 1] = if (openGroup) {
                "__open__:" + section.id
            } else {
                when (section.id) {
                    "asistencia_direct" -> "trabajadores.asistencia"
                    "horario_direct" -> "trabajadores.horario"
                    "lecturas" -> "registros.lecturas"
                    "recibos" -> "recibos.ver"
                    "areas" -> "areas.comunes"
                    else -> section.id
                }
            }
        }
        appendFooter(menu)
    }

    /**
     * Appended to both the root and submenu views, so notifications and logout are always
     * reachable from the drawer.
     */
    private fun appendFooter(menu: Menu) {
        menu.add(Menu.NONE, 9000, Menu.NONE, "Notificaciones").setCheckable(false)
        actionById[9000] = "notificaciones"
        menu.add(Menu.NONE, 9001, Menu.NONE, "Cerrar sesión").setCheckable(false)
        actionById[9001] = "logout"
    }

    /**
     * Visibility follows role and active property. For example, a resident with an active property
     * sees recibos, solicitudes and notificaciones, while asistencia and lecturas stay hidden.
     */
    private fun refreshHomeCards() {
        if (!::binding.isInitialized) return
        val hasInmueble = !SessionStore.activoInmuebleId.isNullOrBlank()
        val role = SessionStore.user?.role
        val isResidente = NavConfig.isResidente(role)
        val canAreas = NavConfig.canManageAreas(role)
        setVisible(binding.cardAsistencia, !isResidente)
        setVisible(binding.cardHorario, false)
        setVisible(binding.cardLecturas, !isResidente && hasInmueble)
        setVisible(binding.cardRecibos, isResidente && hasInmueble)
        setVisible(binding.cardSolicitudes, hasInmueble && (isResidente || canAreas))
        setVisible(binding.cardNotificaciones, true)
    }

    private fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Branch order matters: exact actions come before the prefix catch-all, so
     * "registros.lecturas" opens LecturasActivity while another "registros." action such as
     * "registros.consumo" goes to the placeholder screen with its title and action as extras.
     * "registros.pagos" is matched before the catch-all and opens receipts. Anything unmatched
     * only shows its title in a Toast.
     */
    private fun handleNav(action: String, title: String) {
        when {
            action == "__menu_back__" -> {
                menuGroupId = null
                rebuildMenu()
            }
            action.startsWith("__open__:") -> {
                menuGroupId = action.removePrefix("__open__:")
                rebuildMenu()
            }
            action == "logout" -> {
                SessionStore.clear()
                goLogin()
            }
            // "inicio" returns the drawer to its root without opening a screen.
            action == "inicio" -> {
                menuGroupId = null
                rebuildMenu()
            }
            action == "perfil" -> startActivity(Intent(this, PerfilActivity::class.java))
            action == "inmuebles" -> pickInmueble()
            action == "notificaciones" -> startActivity(Intent(this, NotificacionesActivity::class.java))
            action == "asistencia" || action == "trabajadores.asistencia" -> openAsistencia()
            action == "trabajadores.horario" -> openHorario()
            action == "solicitudes" -> openSolicitudes()
            action == "registros.lecturas" -> openLecturas()
            action == "recibos.ver" -> openRecibos()
            action == "areas" || action == "areas.comunes" -> openAreas()
            action == "registros.pagos" -> openRecibos()
            action == "unidades.departamentos" ->
                openUnidades("DEPARTAMENTO", "Departamentos")
            action == "unidades.cocheras" ->
                openUnidades("COCHERA", "Cocheras")
            action == "unidades.depositos" ->
                openUnidades("DEPOSITO", "Depósitos")
            action == "unidades.inquilinos" ->
                openUnidades("DEPARTAMENTO", "Inquilinos")
            action == "trabajadores" || action == "trabajadores.registros" || action.startsWith("registros.") ||
                action.startsWith("recibos.") || action.startsWith("finanzas.") || action.startsWith("informes.") ->
                startActivity(
                    Intent(this, SectionPlaceholderActivity::class.java)
                        .putExtra("title", title)
                        .putExtra("action", action),
                )
            else -> Toast.makeText(this, title, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An empty list only informs the user. With exactly one property it is activated directly and
     * the screen refreshed without opening the picker. With several, the picker opens and
     * inmueblePickerLauncher handles its result.
     */
    private fun pickInmueble() {
        val list = SessionStore.inmuebles()
        if (list.isEmpty()) {
            Toast.makeText(this, "No hay inmuebles asignados", Toast.LENGTH_LONG).show()
            return
        }
        if (list.size == 1) {
            SessionStore.ensureSingleInmuebleActive()
            menuGroupId = null
            rebuildMenu()
            refreshHomeCards()
            refreshInmuebleBanner()
            return
        }
        inmueblePickerLauncher.launch(Intent(this, InmueblePickerActivity::class.java))
    }

    /**
     * Four cases: with an active property the banner shows its name, plus a hint on how to switch
     * when there are several. Without one the banner is hidden and the hint text guides the user
     * to the Inmuebles menu when there are several properties.
     */
    private fun refreshInmuebleBanner() {
        val nombre = SessionStore.activoInmuebleNombre
        val multiple = SessionStore.hasMultipleInmuebles()
        if (!nombre.isNullOrBlank()) {
            binding.inmuebleBanner.visibility = View.VISIBLE
            binding.inmuebleBanner.text = if (multiple) {
                "Edificio activo: $nombre  ·  toca menú › Inmuebles para cambiar"
            } else {
                nombre
            }
            binding.homeHintText.text = "Toca una tarjeta o usa el menú lateral."
        } else {
            binding.inmuebleBanner.visibility = View.GONE
            binding.homeHintText.text = if (multiple) {
                "Abre el menú e ingresa a Inmuebles para elegir tu edificio."
            } else {
                "Elige una sección para continuar."
            }
        }
    }

    /**
     * Tries to auto-activate a lone property before checking. Without an active id it runs
     * pickInmueble instead of the action, and the requested screen is not opened after a property
     * is picked.
     */
    private fun openRequireInmueble(action: () -> Unit) {
        SessionStore.ensureSingleInmuebleActive()
        if (!SessionStore.activoInmuebleId.isNullOrBlank()) {
            action()
            return
        }
        Toast.makeText(this, "Primero selecciona un inmueble", Toast.LENGTH_LONG).show()
        pickInmueble()
    }

    private fun openLecturas() {
        openRequireInmueble {
            startActivity(Intent(this, LecturasActivity::class.java))
        }
    }

    private fun openRecibos() {
        openRequireInmueble {
            startActivity(Intent(this, RecibosActivity::class.java))
        }
    }

    private fun openAreas() {
        openRequireInmueble {
            startActivity(Intent(this, AreasComunesActivity::class.java))
        }
    }

    private fun openAsistencia() {
        openRequireInmueble {
            startActivity(Intent(this, AsistenciaActivity::class.java))
        }
    }

    private fun openHorario() {
        openRequireInmueble {
            startActivity(Intent(this, HorarioActivity::class.java))
        }
    }

    private fun openSolicitudes() {
        openRequireInmueble {
            startActivity(Intent(this, SolicitudesActivity::class.java))
        }
    }

    /**
     * The unit type filter and the screen title are passed separately, so "unidades.inquilinos"
     * lists DEPARTAMENTO units under the title "Inquilinos".
     */
    private fun openUnidades(tipo: String, title: String) {
        openRequireInmueble {
            startActivity(
                Intent(this, UnidadesListActivity::class.java)
                    .putExtra("tipo", tipo)
                    .putExtra("title", title),
            )
        }
    }

    private fun goLogin() {
        // Clearing the callback first stops a later 401 from posting back into this finished
        // activity.
        ApiClient.setOnUnauthorized(null)
        startActivity(Intent(this, LoginActivity::class.java))
        // finish removes the home screen from the back stack, so Back from login does not return
        // to it.
        finish()
    }
}
