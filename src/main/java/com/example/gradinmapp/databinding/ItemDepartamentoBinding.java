/*
 * Gives typed access to the item_departamento layout: a MaterialCardView root holding the codigo,
 * estadoLectura and propietarios TextViews. The one-argument inflate delegates with no parent, and
 * the three-argument one inflates and optionally attaches. Both end in bind, which resolves the
 * three children and constructs the holder once all are present.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDepartamentoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView codigo;

  @NonNull
  public final TextView estadoLectura;

  @NonNull
  public final TextView propietarios;

  private ItemDepartamentoBinding(@NonNull MaterialCardView rootView, @NonNull TextView codigo,
      @NonNull TextView estadoLectura, @NonNull TextView propietarios) {
    this.rootView = rootView;
    this.codigo = codigo;
    this.estadoLectura = estadoLectura;
    this.propietarios = propietarios;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDepartamentoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflation has no container to resolve the root's layout_ attributes
    // against, so they are not applied until the card is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDepartamentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_departamento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDepartamentoBinding bind(@NonNull View rootView) {
    // Lookups run in the order codigo, estadoLectura, propietarios. A break leaves id on the first
    // missing view, and only that one is named in the exception even if later views are also
    // absent.
    int id;
    missingId: {
      id = R.id.codigo;
      TextView codigo = ViewBindings.findChildViewById(rootView, id);
      if (codigo == null) {
        break missingId;
      }

      id = R.id.estadoLectura;
      TextView estadoLectura = ViewBindings.findChildViewById(rootView, id);
      if (estadoLectura == null) {
        break missingId;
      }

      id = R.id.propietarios;
      TextView propietarios = ViewBindings.findChildViewById(rootView, id);
      if (propietarios == null) {
        break missingId;
      }

      return new ItemDepartamentoBinding((MaterialCardView) rootView, codigo, estadoLectura,
          propietarios);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
