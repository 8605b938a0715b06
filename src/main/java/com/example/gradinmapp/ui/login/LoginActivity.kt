/*
 * Gates the login screen behind an app version check, then sends the email, password and, when the
 * server has asked for one, an authenticator code to the mobile login endpoint. At creation a
 * coroutine runs enforceUpToDate and keeps the button disabled until it passes. If a session is
 * already stored, the screen goes straight to MainActivity. A successful response is unpacked into
 * SessionStore: token, user, buildings and the active building. Pending push registration is then
 * flushed and MainActivity starts. needsTotp carries state from one attempt to the next.
 */
package com.example.gradinmapp.ui.login

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.InmuebleDto
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.UpdateGate
import com.example.gradinmapp.UserDto
import com.example.gradinmapp.databinding.ActivityLoginBinding
import com.example.gradinmapp.push.PushRegistrar
import com.example.gradinmapp.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Set to true only when the server answers with code totp_required, and never reset in this
     * class. From then on, every attempt in this activity instance sends the code if the field is
     * non-empty; recreate() builds a new instance, so it starts false again.
     */
    private var needsTotp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadBackground()

        // Deshabilitar login hasta comprobar la versión
        binding.btnLogin.isEnabled = false
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = "Verificando versión…"

        // Launched in lifecycleScope, so it is cancelled if the activity is destroyed. The click
        // listener below is attached right away, but the button stays disabled until this block
        // enables it.
        lifecycleScope.launch {
            // On false a blocking dialog is already showing, so the button simply stays disabled.
            if (!enforceUpToDate()) return@launch

            // Si ya hay sesión persistida → entrar directo
            if (SessionStore.isLoggedIn) {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // Finishing removes the login screen from the back stack.
                finish()
                return@launch
            }
            binding.btnLogin.isEnabled = true
            binding.errorText.visibility = View.GONE
        }

        binding.btnLogin.setOnClickListener { doLogin() }
        binding.forgotLink.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    /**
     * Valida la versión de la app antes de habilitar el login.
     *  - App desactualizada + force=true  → diálogo que BLOQUEA la app.
     *  - App desactualizada + force=false → solo permite entrar.
     *  - Sin conexión / error             → bloquea y ofrece reintentar (no se puede
     *    verificar la versión, no se deja entrar).
     * Devuelve true si se puede continuar con el flujo de login.
     */
    private suspend fun enforceUpToDate(): Boolean {
        val result = UpdateGate.fetch()
        // onSuccess is inline, so these returns leave enforceUpToDate itself. The failure handling
        // below therefore runs only when fetch failed. An outdated version without forceUpdate
        // still returns true.
        result.onSuccess { info ->
            if (UpdateGate.isOutdated(info) && info.forceUpdate) {
                // The callback handed to the dialog closes every activity in this task.
                UpdateGate.showBlockDialog(this, info) { finishAffinity() }
                return false
            }
            return true
        }
        // Sin conexión o error: NO se puede entrar.
        binding.btnLogin.isEnabled = false
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = "No se pudo verificar la versión. Revisa tu conexión."
        // Retry calls recreate(), which runs onCreate and this check again from scratch.
        AlertDialog.Builder(this)
            .setTitle("Sin conexión al servidor")
            .setMessage(
                "La app debe validar que esté actualizada antes de ingresar. " +
                "Revisa tu internet e intenta de nuevo."
            )
            .setCancelable(false)
            .setPositiveButton("Reintentar") { _, _ -> recreate() }
            .setNegativeButton("Salir") { _, _ -> finishAffinity() }
            .show()
        return false
    }

    private fun loadBackground() {
        try {
            // use closes the asset stream even when decoding throws.
            assets.open("login-corporativo.jpg").use { input ->
                val bmp = BitmapFactory.decodeStream(input)
                binding.bgImage.setImageBitmap(bmp)
            }
        } catch (e: Exception) {
            // Si falla, no pasa nada — el fondo queda oscuro sólido
            binding.bgImage.setBackgroundColor(0xFF0A2342.toInt())
        }
    }

    private fun doLogin() {
        // Limpia espacios, pasa a minúsculas y elimina caracteres de ancho cero.
        val email = binding.email.text?.toString()
            ?.trim()
            ?.lowercase()
            ?.replace("\u200B", "")  // zero-width space
            ?.replace("\uFEFF", "")  // byte-order mark
            .orEmpty()
        val password = binding.password.text?.toString().orEmpty()
        val totp = binding.totp.text?.toString()?.trim().orEmpty()

        // The TOTP field is not checked here; it only matters once needsTotp is set.
        if (email.isEmpty() || password.isEmpty()) {
            showError("Ingresa correo y contraseña"); return
        }
        binding.btnLogin.isEnabled = false
        binding.errorText.visibility = View.GONE

        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                val body = JSONObject()
                    .put("email", email)
                    .put("password", password)
                // The code is sent only after the server has asked for it and the user has typed
                // one.
                if (needsTotp && totp.isNotEmpty()) body.put("totp", totp)
                ApiClient.postJson("/api/mobile/auth/login", body)
            }
            binding.btnLogin.isEnabled = true

            if (!res.ok) {
                // optString returns an empty string for a missing key, so responses without a code
                // fall through to the generic error.
                if (res.body.optString("code") == "totp_required") {
                    needsTotp = true
                    binding.totpLayout.visibility = View.VISIBLE
                    showError(res.body.optString("error", "Ingresa el código Authenticator"))
                    return@launch
                }
                showError(res.body.optString("error", "No se pudo iniciar sesión"))
                return@launch
            }

            // Persistir sesión: token + usuario + lista de inmuebles
            val u = res.body.getJSONObject("user")
            val accessToken = res.body.getString("accessToken")
            // When expiresIn is absent the default is 60·60·24·30 = 2,592,000, which is thirty
            // days counted in seconds.
            val expiresIn = res.body.optLong("expiresIn", 60L * 60L * 24L * 30L)
            SessionStore.saveAccessToken(accessToken, expiresIn)
            SessionStore.user = UserDto(
                id = u.getString("id"),
                email = u.getString("email"),
                name = u.getString("name"),
                role = u.getString("role"),
            )
            SessionStore.clearVistas()
            val arr = res.body.getJSONArray("inmuebles")
            val lst = mutableListOf<InmuebleDto>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Missing flags default to true for cocheras and depositos and to false for
                // inquilinos. A missing direccion becomes null.
                lst += InmuebleDto(
                    id = o.getString("id"),
                    nombre = o.getString("nombre"),
                    direccion = o.optString("direccion", null),
                    tieneCocheras = o.optBoolean("tieneCocheras", true),
                    tieneDepositos = o.optBoolean("tieneDepositos", true),
                    tieneInquilinos = o.optBoolean("tieneInquilinos", false),
                )
            }
            // After saving, exactly one building is activated automatically. With zero or several
            // buildings, the active id and name are cleared.
            SessionStore.saveInmuebles(lst)
            // Si el usuario tiene UN solo edificio, activarlo automáticamente;
            // si tiene varios, no queda ninguno activo.
            if (lst.size == 1) SessionStore.ensureSingleInmuebleActive()
            else { SessionStore.activoInmuebleId = null; SessionStore.activoInmuebleNombre = null }

            // Enviar al servidor el token push pendiente ahora que ya hay sesión.
            try { PushRegistrar.flushPending(applicationContext) } catch (e: Exception) {}

            Toast.makeText(this@LoginActivity, "Bienvenido ${SessionStore.user?.name}", Toast.LENGTH_SHORT).show()

            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Shared by input validation, server errors and the TOTP prompt. It does not change the button
     * state.
     */
    private fun showError(msg: String) {
        binding.errorText.text = msg
        binding.errorText.visibility = View.VISIBLE
    }
}
