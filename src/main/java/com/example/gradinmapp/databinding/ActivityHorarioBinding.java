/*
 * Holds typed, final references to the eleven required child views of the activity_horario layout,
 * including two ImageButtons, a GridLayout and a ProgressBar, and its LinearLayout root. inflate
 * builds the tree from that layout and passes the root to bind. bind searches for each child by id
 * in a fixed order and constructs the binding only once all are found. The first id that cannot be
 * found ends the search and is reported by name in a NullPointerException, so a layout edit that
 * removes one of these ids shows up the first time the screen is bound.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityHorarioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMesNext;

  @NonNull
  public final ImageButton btnMesPrev;

  @NonNull
  public final GridLayout gridCalendario;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtConfig;

  @NonNull
  public final TextView txtEstado;

  @NonNull
  public final TextView txtInmueble;

  @NonNull
  public final TextView txtMes;

  @NonNull
  public final TextView txtMiTurno;

  @NonNull
  public final TextView txtStatus;

  /**
   * Private, so only bind creates instances, and only after each of the eleven lookups returned
   * non-null; the NonNull markings on the fields rely on that.
   */
  private ActivityHorarioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnMesNext, @NonNull ImageButton btnMesPrev,
      @NonNull GridLayout gridCalendario, @NonNull ProgressBar progress,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtConfig, @NonNull TextView txtEstado,
      @NonNull TextView txtInmueble, @NonNull TextView txtMes, @NonNull TextView txtMiTurno,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnMesNext = btnMesNext;
    this.btnMesPrev = btnMesPrev;
    this.gridCalendario = gridCalendario;
    this.progress = progress;
    this.toolbar = toolbar;
    this.txtConfig = txtConfig;
    this.txtEstado = txtEstado;
    this.txtInmueble = txtInmueble;
    this.txtMes = txtMes;
    this.txtMiTurno = txtMiTurno;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root is created stand-alone and its layout
   * width and height attributes are not resolved until it is added to a container.
   */
  @NonNull
  public static ActivityHorarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHorarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the root is added by hand afterwards, so bind always
    // receives the inflated root and not the parent. A true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_horario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids, not only on one from inflate, as long as
   * the root itself is a LinearLayout for the final cast.
   */
  @NonNull
  public static ActivityHorarioBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so after a break it names the view that failed. Example: if
    // txtMes were missing, the first eight lookups succeed, the ninth returns null, id holds
    // R.id.txtMes, and txtMiTurno and txtStatus are never searched.
    missingId: {
      id = R.id.btnMesNext;
      // The lookup does not check the view's class; a view with this id that is not an ImageButton
      // fails the assignment with a ClassCastException instead of giving null.
      ImageButton btnMesNext = ViewBindings.findChildViewById(rootView, id);
      if (btnMesNext == null) {
        break missingId;
      }

      id = R.id.btnMesPrev;
      ImageButton btnMesPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnMesPrev == null) {
        break missingId;
      }

      id = R.id.gridCalendario;
      GridLayout gridCalendario = ViewBindings.findChildViewById(rootView, id);
      if (gridCalendario == null) {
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

      id = R.id.txtConfig;
      TextView txtConfig = ViewBindings.findChildViewById(rootView, id);
      if (txtConfig == null) {
        break missingId;
      }

      id = R.id.txtEstado;
      TextView txtEstado = ViewBindings.findChildViewById(rootView, id);
      if (txtEstado == null) {
        break missingId;
      }

      id = R.id.txtInmueble;
      TextView txtInmueble = ViewBindings.findChildViewById(rootView, id);
      if (txtInmueble == null) {
        break missingId;
      }

      id = R.id.txtMes;
      TextView txtMes = ViewBindings.findChildViewById(rootView, id);
      if (txtMes == null) {
        break missingId;
      }

      id = R.id.txtMiTurno;
      TextView txtMiTurno = ViewBindings.findChildViewById(rootView, id);
      if (txtMiTurno == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      return new ActivityHorarioBinding((LinearLayout) rootView, btnMesNext, btnMesPrev,
          gridCalendario, progress, toolbar, txtConfig, txtEstado, txtInmueble, txtMes, txtMiTurno,
          txtStatus);
    }
    // getResourceName turns the failing numeric id into its package:type/name text for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
