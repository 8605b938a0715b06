/*
 * Provides typed access to nav_header_perfil: a LinearLayout root with the perfilEmail,
 * perfilNombre and perfilRol TextViews. Callers inflate through one of two overloads or bind an
 * existing view. All paths end in bind, whose labeled block either returns the completed holder or
 * falls through to throw.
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

public final class NavHeaderPerfilBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView perfilEmail;

  @NonNull
  public final TextView perfilNombre;

  @NonNull
  public final TextView perfilRol;

  private NavHeaderPerfilBinding(@NonNull LinearLayout rootView, @NonNull TextView perfilEmail,
      @NonNull TextView perfilNombre, @NonNull TextView perfilRol) {
    this.rootView = rootView;
    this.perfilEmail = perfilEmail;
    this.perfilNombre = perfilNombre;
    this.perfilRol = perfilRol;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the caller must add getRoot()
    // to a container itself for it to be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderPerfilBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block, skipping the remaining lookups and the return.
    // For example, if perfilNombre is missing, perfilRol is never searched and id still holds
    // R.id.perfilNombre.
    missingId: {
      id = R.id.perfilEmail;
      TextView perfilEmail = ViewBindings.findChildViewById(rootView, id);
      if (perfilEmail == null) {
        break missingId;
      }

      id = R.id.perfilNombre;
      TextView perfilNombre = ViewBindings.findChildViewById(rootView, id);
      if (perfilNombre == null) {
        break missingId;
      }

      id = R.id.perfilRol;
      TextView perfilRol = ViewBindings.findChildViewById(rootView, id);
      if (perfilRol == null) {
        break missingId;
      }

      return new NavHeaderPerfilBinding((LinearLayout) rootView, perfilEmail, perfilNombre,
          perfilRol);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
