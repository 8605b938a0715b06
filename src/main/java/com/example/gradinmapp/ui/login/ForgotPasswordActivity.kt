/*
 * Lets the user request a password-reset code by email. The send button posts the trimmed address
 * to the server on the IO dispatcher, then shows the server's reply or error through showMsg. The
 * background image is loaded from assets and silently skipped on failure.
 */
package com.example.gradinmapp.ui.login

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.databinding.ActivityForgotPasswordBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ForgotPasswordActivity : AppCompatActivity() {
	private lateinit var binding: ActivityForgotPasswordBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// Fondo
		try {
			// Any failure to open or decode the asset is swallowed, leaving the background unset.
			assets.open("login-corporativo.jpg").use { stream ->
				val bmp = BitmapFactory.decodeStream(stream)
				binding.bgImage.setImageBitmap(bmp)
			}
		} catch (_: Exception) {}

		binding.backLogin.setOnClickListener { finish() }

		binding.btnSend.setOnClickListener {
			val email = binding.email.text?.toString()?.trim().orEmpty()
			// Only blank input is rejected; no format check is made, so "abc" is sent.
			if (email.isEmpty()) return@setOnClickListener showMsg("Ingrese un correo válido", true)
			// Stays disabled until the response returns, blocking duplicate submissions from
			// repeated taps.
			binding.btnSend.isEnabled = false
			lifecycleScope.launch {
				val res = withContext(Dispatchers.IO) {
					ApiClient.postJson("/api/mobile/auth/forgot-password", JSONObject().put("email", email))
				}
				binding.btnSend.isEnabled = true
				// Falls back to built-in text when the body lacks the key.
				if (res.ok) {
					showMsg(res.body.optString("message", "Si el correo está registrado, enviamos un código."), false)
				} else {
					showMsg(res.body.optString("error", "No se pudo enviar"), true)
				}
			}
		}
	}

	private fun showMsg(text: String, error: Boolean) {
		binding.messageText.visibility = View.VISIBLE
		binding.messageText.text = text
		// The ARGB literals exceed Int range as Long, hence toInt(); red marks errors, green
		// success.
		binding.messageText.setTextColor(if (error) 0xFFC0392B.toInt() else 0xFF2E8B57.toInt())
	}
}
