/*
 * Gives typed, final references to the sixteen required child views of the activity_asistencia
 * layout and its LinearLayout root, so callers use fields instead of repeated lookups. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks each child up by id
 * in a fixed order and constructs the holder only after all are found. If any child is absent,
 * bind throws a NullPointerException naming the first missing id in that order, so a layout change
 * that drops or renames one of these ids fails on first use instead of leaving a null field.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityAsistenciaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMarcar;

  @NonNull
  public final MaterialCardView cardResumenJefe;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtGeocerca;

  @NonNull
  public final TextView txtHorario;

  @NonNull
  public final TextView txtHoy;

  @NonNull
  public final TextView txtInmueble;

  @NonNull
  public final TextView txtMarcaciones;

  @NonNull
  public final TextView txtPaso;

  @NonNull
  public final TextView txtResumen;

  @NonNull
  public final TextView txtResumenKpis;

  @NonNull
  public final TextView txtResumenLeyenda;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtTurnoHoy;

  @NonNull
  public final TextView txtUbicacion;

  /**
   * Private, so instances come only from bind, which passes each argument only after its lookup
   * returned non-null; the NonNull markings on the public fields rely on that.
   */
  private ActivityAsistenciaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnMarcar, @NonNull MaterialCardView cardResumenJefe,
      @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtGeocerca, @NonNull TextView txtHorario, @NonNull TextView txtHoy,
      @NonNull TextView txtInmueble, @NonNull TextView txtMarcaciones, @NonNull TextView txtPaso,
      @NonNull TextView txtResumen, @NonNull TextView txtResumenKpis,
      @NonNull TextView txtResumenLeyenda, @NonNull TextView txtStatus,
      @NonNull TextView txtTurnoHoy, @NonNull TextView txtUbicacion) {
    this.rootView = rootView;
    this.btnMarcar = btnMarcar;
    this.cardResumenJefe = cardResumenJefe;
    this.progress = progress;
    this.toolbar = toolbar;
    this.txtGeocerca = txtGeocerca;
    this.txtHorario = txtHorario;
    this.txtHoy = txtHoy;
    this.txtInmueble = txtInmueble;
    this.txtMarcaciones = txtMarcaciones;
    this.txtPaso = txtPaso;
    this.txtResumen = txtResumen;
    this.txtResumenKpis = txtResumenKpis;
    this.txtResumenLeyenda = txtResumenLeyenda;
    this.txtStatus = txtStatus;
    this.txtTurnoHoy = txtTurnoHoy;
    this.txtUbicacion = txtUbicacion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root is inflated stand-alone; with no parent the
   * inflater cannot build layout parameters for the root, so its layout width and height
   * attributes take effect only once it is added to a container.
   */
  @NonNull
  public static ActivityAsistenciaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAsistenciaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the root is added by hand afterwards, so
    // bind always receives the inflated root rather than the parent, while a non-null parent still
    // supplies layout parameters. Passing true with a null parent fails with a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_asistencia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere: the lookups search below rootView, and the final
   * cast requires rootView itself to be a LinearLayout, or a ClassCastException is thrown.
   */
  @NonNull
  public static ActivityAsistenciaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The id is assigned before each lookup, so a break leaves it naming the view that failed. For
    // example, if only txtPaso were missing, the nine lookups before it succeed, the tenth returns
    // null, id still holds R.id.txtPaso, and the views after it are never searched.
    missingId: {
      id = R.id.btnMarcar;
      // The lookup does not check the view's class, so a view with this id that is not a
      // MaterialButton fails the assignment with a ClassCastException rather than yielding null.
      MaterialButton btnMarcar = ViewBindings.findChildViewById(rootView, id);
      if (btnMarcar == null) {
        break missingId;
      }

      id = R.id.cardResumenJefe;
      MaterialCardView cardResumenJefe = ViewBindings.findChildViewById(rootView, id);
      if (cardResumenJefe == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtGeocerca;
      TextView txtGeocerca = ViewBindings.findChildViewById(rootView, id);
      if (txtGeocerca == null) {
        break missingId;
      }

      id = R.id.txtHorario;
      TextView txtHorario = ViewBindings.findChildViewById(rootView, id);
      if (txtHorario == null) {
        break missingId;
      }

      id = R.id.txtHoy;
      TextView txtHoy = ViewBindings.findChildViewById(rootView, id);
      if (txtHoy == null) {
        break missingId;
      }

      id = R.id.txtInmueble;
      TextView txtInmueble = ViewBindings.findChildViewById(rootView, id);
      if (txtInmueble == null) {
        break missingId;
      }

      id = R.id.txtMarcaciones;
      TextView txtMarcaciones = ViewBindings.findChildViewById(rootView, id);
      if (txtMarcaciones == null) {
        break missingId;
      }

      id = R.id.txtPaso;
      TextView txtPaso = ViewBindings.findChildViewById(rootView, id);
      if (txtPaso == null) {
        break missingId;
      }

      id = R.id.txtResumen;
      TextView txtResumen = ViewBindings.findChildViewById(rootView, id);
      if (txtResumen == null) {
        break missingId;
      }

      id = R.id.txtResumenKpis;
      TextView txtResumenKpis = ViewBindings.findChildViewById(rootView, id);
      if (txtResumenKpis == null) {
        break missingId;
      }

      id = R.id.txtResumenLeyenda;
      TextView txtResumenLeyenda = ViewBindings.findChildViewById(rootView, id);
      if (txtResumenLeyenda == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtTurnoHoy;
      TextView txtTurnoHoy = ViewBindings.findChildViewById(rootView, id);
      if (txtTurnoHoy == null) {
        break missingId;
      }

      id = R.id.txtUbicacion;
      TextView txtUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (txtUbicacion == null) {
        break missingId;
      }

      return new ActivityAsistenciaBinding((LinearLayout) rootView, btnMarcar, cardResumenJefe,
          progress, toolbar, txtGeocerca, txtHorario, txtHoy, txtInmueble, txtMarcaciones, txtPaso,
          txtResumen, txtResumenKpis, txtResumenLeyenda, txtStatus, txtTurnoHoy, txtUbicacion);
    }
    // Runs only after a break; getResourceName turns the numeric id into its package:type/name
    // text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
