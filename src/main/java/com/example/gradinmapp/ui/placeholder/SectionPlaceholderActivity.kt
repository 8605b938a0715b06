/*
 * Stands in for app sections that have no screen of their own. It shows the "title" extra in the
 * toolbar and a message chosen from the "action" extra. Callers pass both values as Intent string
 * extras.
 */
package com.example.gradinmapp.ui.placeholder

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.gradinmapp.databinding.ActivitySectionPlaceholderBinding

class SectionPlaceholderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySectionPlaceholderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val title = intent.getStringExtra("title") ?: "Sección"
        // A missing action becomes empty. It then matches no specific branch and reaches the
        // generic message, which shows empty parentheses.
        val action = intent.getStringExtra("action") ?: ""

        binding.toolbar.title = title
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

        // Branches are checked in order. Only the first one matches by prefix, so any "informes."
        // action such as "informes.ventas" lands there. All the other branches need an exact
        // match.
        val body = when {
            action.startsWith("informes.") ->
                "«$title»\n\nLos informes detallados están disponibles en el CRM web (nexora.example). " +
                    "En la app priorizamos operación en campo: asistencia, lecturas, recibos y solicitudes."
            action == "recibos.emitir" ->
                "Emitir recibos se hace desde el CRM web (flujo de borradores → confirmar con fechas). " +
                    "En la app puedes ver recibos y registrar pagos."
            action == "registros.gastos" || action == "registros.multas" ->
                "«$title» se gestiona en el CRM web. Próximamente también en la app móvil."
            action == "trabajadores" ->
                "La gestión de trabajadores (alta, vistas, horarios) está en el CRM web. " +
                    "En la app cada trabajador marca asistencia y envía solicitudes."
            else ->
                "«$title» ($action)\n\nSección alineada al CRM. " +
                    "Si necesitas usarla ya en móvil, avísanos para priorizarla."
        }
        // The same body text is used whether or not this is a first launch or a recreation, since
        // it depends only on the Intent extras.
        binding.message.text = body
    }
}
