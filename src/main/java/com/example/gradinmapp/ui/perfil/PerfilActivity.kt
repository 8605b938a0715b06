/*
 * Shows the signed-in user's profile from SessionStore and the build's version name and code. It
 * also offers a logout button. Logout clears the session and then opens LoginActivity as a fresh
 * task.
 */
package com.example.gradinmapp.ui.perfil

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.example.gradinmapp.BuildConfig
import com.example.gradinmapp.R
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.ui.login.LoginActivity
import com.google.android.material.button.MaterialButton

class PerfilActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        // The user may be null. Each text field then shows a dash instead of failing.
        val user = SessionStore.user
        findViewById<TextView>(R.id.nombre).text = user?.name ?: "—"
        findViewById<TextView>(R.id.email).text = user?.email ?: "—"
        findViewById<TextView>(R.id.rol).text = labelRol(user?.role)

        // Version text reads as name followed by code in parentheses, both taken from BuildConfig
        // at build time.
        val version = "App Nexora ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
        findViewById<TextView>(R.id.version).text = version

        findViewById<MaterialButton>(R.id.btnLogout).setOnClickListener {
            // The session is cleared before navigating. CLEAR_TASK together with NEW_TASK removes
            // every activity in the current task, so pressing Back from the login screen cannot
            // return to this profile.
            SessionStore.clear()
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            finish()
        }
    }

    /**
     * Maps role codes to display labels. Unknown codes are shown as they are, so "AUDITOR" stays
     * "AUDITOR". A null role shows a dash.
     */
    private fun labelRol(role: String?): String = when (role) {
        "PROPIETARIO" -> "Propietario"
        "ADMINISTRADOR" -> "Administrador"
        "JEFE_ZONAL" -> "Jefe Zonal"
        "OPERATIVO_SEGURIDAD" -> "Operativo · Seguridad"
        "COORDINADOR_SEGURIDAD" -> "Coordinador de Seguridad"
        "OPERATIVO_LIMPIEZA" -> "Operativo · Limpieza"
        "COORDINADOR_LIMPIEZA" -> "Coordinador de Limpieza"
        "OPERATIVO_TECNICO" -> "Operativo · Técnico"
        "INQUILINO" -> "Inquilino"
        "GERENTE_GENERAL" -> "Gerente General"
        "SUPERADMIN" -> "Superadmin / Sistemas"
        else -> role ?: "—"
    }
}
