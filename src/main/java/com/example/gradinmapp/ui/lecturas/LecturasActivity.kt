/*
 * Shows the active property's units for a chosen month and opens the reading-capture screen for a
 * tapped unit. Picking a period or returning to the screen calls load(), which fetches units off
 * the main thread, refills the shared rows list, updates the summary text and refreshes the
 * adapter. The nested Adapter shows each row's status and passes taps back so
 * LecturaCaptureActivity starts with that unit's data.
 */
package com.example.gradinmapp.ui.lecturas

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.SessionStore
import com.example.gradinmapp.databinding.ActivityLecturasBinding
import com.example.gradinmapp.databinding.ItemDepartamentoBinding
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LecturasActivity : AppCompatActivity() {

  private lateinit var binding: ActivityLecturasBinding
  /**
   * Shared by reference with the adapter, so load() refills this same list and then notifies the
   * adapter.
   */
  private val rows = mutableListOf<UnidadRow>()
  /**
   * A spinner selection triggers load() only once this is true, which is set after the listener is
   * attached; onResume does the first load.
   */
  private var spinnerReady = false
  private lateinit var adapter: Adapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityLecturasBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.toolbar.setNavigationOnClickListener { finish() }
    binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

    val periodos = periodosList()
    binding.spinnerPeriodo.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, periodos)

    // The period is read from the spinner at tap time, so the capture screen gets whatever period
    // is selected then.
    adapter = Adapter(rows) { u ->
      val periodo = binding.spinnerPeriodo.selectedItem as String
      val intent = Intent(this, LecturaCaptureActivity::class.java).apply {
        putExtra("unidadId", u.id)
        putExtra("codigo", u.codigo)
        putExtra("periodo", periodo)
        putExtra("anterior", u.anteriorSugerida)
      }
      startActivity(intent)
    }
    binding.recycler.layoutManager = LinearLayoutManager(this)
    binding.recycler.adapter = adapter

    binding.spinnerPeriodo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (spinnerReady) load()
      }
      override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
    spinnerReady = true
    binding.hintText.text = "Elige el periodo · toca un dpto · foto del contómetro + lectura · Guardar. Repite hasta completar todos."
  }

  override fun onResume() {
    super.onResume()
    load()
  }

  // The last 18 months as "yyyy-MM", newest first
  private fun periodosList(): List<String> {
    val cal = Calendar.getInstance()
    // Each index subtracts one more month from a clone, leaving the base calendar unchanged;
    // Calendar carries the year, so going back 2 from January gives November of the previous year.
    return (0 until 18).map {
      val mes = cal.clone() as Calendar
      mes.add(Calendar.MONTH, -it)
      // Calendar.MONTH is zero-based, so January (0) is written as 01.
      String.format("%04d-%02d", mes.get(Calendar.YEAR), mes.get(Calendar.MONTH) + 1)
    }
  }

  private fun load() {
    // Without a token, an active property or a selected period, the method returns silently and
    // the list keeps its old contents.
    val token = SessionStore.accessToken ?: return
    val inmuebleId = SessionStore.activoInmuebleId ?: return
    val periodo = binding.spinnerPeriodo.selectedItem as? String ?: return

    binding.progress.visibility = View.VISIBLE
    lifecycleScope.launch {
      val result = withContext(Dispatchers.IO) {
        ApiClient.getJson("/api/mobile/unidades?inmuebleId=$inmuebleId&periodo=$periodo", token)
      }
      // The progress bar is hidden before the ok check so it also disappears on failure, where
      // rows stay untouched.
      binding.progress.visibility = View.GONE
      if (!result.ok) {
        Toast.makeText(this@LecturasActivity, result.body.optString("error", "Error al cargar"), Toast.LENGTH_LONG).show()
        return@launch
      }
      rows.clear()
      val arr = result.body.getJSONArray("unidades")
      for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        // A unit has a reading for the period when lecturaPeriodo exists; a blank fotoUrl or the
        // literal text "null" counts as no photo.
        val lp = o.optJSONObject("lecturaPeriodo")
        val tienePeriodo = lp != null
        val fotoUrl = lp?.optString("fotoUrl") ?: ""
        val tieneFoto = fotoUrl.isNotBlank() && fotoUrl != "null"
        rows.add(
          UnidadRow(
            id = o.getString("id"),
            codigo = o.getString("codigo"),
            propietarios = o.optString("propietarios", ""),
            anteriorSugerida = o.optDouble("lecturaAnteriorSugerida", 0.0),
            tienePeriodo = tienePeriodo,
            tieneFoto = tieneFoto
          )
        )
      }
      // These predicates split the rows without overlap: 10 units with 6 complete and 1 without
      // photo leave 3 pending.
      val completos = rows.count { it.tienePeriodo && it.tieneFoto }
      val sinFoto = rows.count { it.tienePeriodo && !it.tieneFoto }
      val pendientes = rows.count { !it.tienePeriodo }
      binding.hintText.text = "Periodo $periodo · Completos $completos · Sin foto $sinFoto · Pendientes $pendientes. Toca un dpto para subir foto + lectura."
      adapter.notifyDataSetChanged()
    }
  }

  class Adapter(
    private val data: List<UnidadRow>,
    private val onClick: (UnidadRow) -> Unit
  ) : RecyclerView.Adapter<Adapter.VH>() {
    class VH(val b: ItemDepartamentoBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
      VH(ItemDepartamentoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
      val u = data[position]
      holder.b.codigo.text = "Dpto ${u.codigo}"
      holder.b.propietarios.text = u.propietarios
      // Matches the three counts in load(); the suggested previous reading shows three decimals,
      // so 1234.5 becomes 1234.500.
      val estado = when {
        u.tienePeriodo && u.tieneFoto -> "✓ Completo (lectura + foto)"
        u.tienePeriodo -> "⚠ Lectura sin foto — vuelve a subir con foto"
        else -> "Pendiente · ant. ${String.format("%.3f", u.anteriorSugerida)} — tocar para registrar"
      }
      holder.b.estadoLectura.text = estado
      holder.b.root.setOnClickListener { onClick(u) }
    }
  }
}
