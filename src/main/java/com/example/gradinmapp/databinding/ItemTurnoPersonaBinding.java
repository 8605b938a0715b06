/*
 * Binds the item_turno_persona layout, a LinearLayout root with the TextViews txtCubre, txtNombre
 * and txtTipo, into one object with final fields. inflate creates the views, and bind resolves
 * each child by ID in turn. The holder is returned only when all three exist; otherwise a
 * NullPointerException names the first ID not found.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;

public final class ItemTurnoPersonaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCubre;

  @NonNull
  public final TextView txtNombre;

  @NonNull
  public final TextView txtTipo;

  /**
   * Private, so instances come only from bind, which has already checked that none of these
   * arguments is null.
   */
  private ItemTurnoPersonaBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCubre,
      @NonNull TextView txtNombre, @NonNull TextView txtTipo) {
    this.rootView = rootView;
    this.txtCubre = txtCubre;
    this.txtNombre = txtNombre;
    this.txtTipo = txtTipo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTurnoPersonaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTurnoPersonaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_turno_persona, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTurnoPersonaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.txtCubre;
      TextView txtCubre = ViewBindings.findChildViewById(rootView, id);
      if (txtCubre == null) {
        break missingId;
      }

      id = R.id.txtNombre;
      TextView txtNombre = ViewBindings.findChildViewById(rootView, id);
      if (txtNombre == null) {
        break missingId;
      }

      id = R.id.txtTipo;
      TextView txtTipo = ViewBindings.findChildViewById(rootView, id);
      if (txtTipo == null) {
        break missingId;
      }

      // bind inflates nothing itself, so it can wrap any view tree already inflated from this
      // layout, provided its root is a LinearLayout; otherwise the cast fails.
      return new ItemTurnoPersonaBinding((LinearLayout) rootView, txtCubre, txtNombre, txtTipo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
