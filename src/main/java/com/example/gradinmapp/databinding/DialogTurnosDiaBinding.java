/*
 * Gives typed access to the dialog_turnos_dia layout: a LinearLayout root holding a RecyclerView
 * and two TextViews. Callers inflate it, or bind an existing tree, and use getRoot as the view to
 * display; bind throws if any of the three children is absent, so every field is set in any
 * instance.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;

public final class DialogTurnosDiaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listTurnos;

  @NonNull
  public final TextView txtDialogFecha;

  @NonNull
  public final TextView txtDialogVacio;

  private DialogTurnosDiaBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listTurnos, @NonNull TextView txtDialogFecha,
      @NonNull TextView txtDialogVacio) {
    this.rootView = rootView;
    this.listTurnos = listTurnos;
    this.txtDialogFecha = txtDialogFecha;
    this.txtDialogVacio = txtDialogVacio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTurnosDiaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTurnosDiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_turnos_dia, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps bind's argument the inflated root; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTurnosDiaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.listTurnos;
      // The RecyclerView is checked first, so if it and a TextView are both absent, the message
      // names listTurnos.
      RecyclerView listTurnos = ViewBindings.findChildViewById(rootView, id);
      if (listTurnos == null) {
        break missingId;
      }

      id = R.id.txtDialogFecha;
      TextView txtDialogFecha = ViewBindings.findChildViewById(rootView, id);
      if (txtDialogFecha == null) {
        break missingId;
      }

      id = R.id.txtDialogVacio;
      TextView txtDialogVacio = ViewBindings.findChildViewById(rootView, id);
      if (txtDialogVacio == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; other root types throw ClassCastException.
      return new DialogTurnosDiaBinding((LinearLayout) rootView, listTurnos, txtDialogFecha,
          txtDialogVacio);
    }
    // Reached only after a break, so id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
