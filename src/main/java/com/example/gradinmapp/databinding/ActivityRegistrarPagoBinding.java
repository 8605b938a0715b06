/*
 * Gives typed access to the activity_registrar_pago layout, whose root is a ScrollView holding two
 * buttons, three EditText inputs, a status TextView and a toolbar. inflate builds the view tree
 * and forwards its root to bind; bind can also be called on a tree inflated elsewhere, as long as
 * its root is a ScrollView and it contains all seven ids. Every field is final and set once in the
 * private constructor, so the binding is only ever created through bind.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityRegistrarPagoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ScrollView to match the layout's root
   * element.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnFoto;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final EditText inputFecha;

  @NonNull
  public final EditText inputMonto;

  @NonNull
  public final EditText inputNro;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityRegistrarPagoBinding(@NonNull ScrollView rootView, @NonNull Button btnFoto,
      @NonNull Button btnGuardar, @NonNull EditText inputFecha, @NonNull EditText inputMonto,
      @NonNull EditText inputNro, @NonNull TextView statusText, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnFoto = btnFoto;
    this.btnGuardar = btnGuardar;
    this.inputFecha = inputFecha;
    this.inputMonto = inputMonto;
    this.inputNro = inputNro;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrarPagoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so no container layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrarPagoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_registrar_pago, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, despite the @Nullable annotation;
      // otherwise this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrarPagoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnFoto;
      Button btnFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnFoto == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.inputFecha;
      EditText inputFecha = ViewBindings.findChildViewById(rootView, id);
      if (inputFecha == null) {
        break missingId;
      }

      id = R.id.inputMonto;
      EditText inputMonto = ViewBindings.findChildViewById(rootView, id);
      if (inputMonto == null) {
        break missingId;
      }

      id = R.id.inputNro;
      EditText inputNro = ViewBindings.findChildViewById(rootView, id);
      if (inputNro == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ScrollView makes this cast throw ClassCastException even when all
      // seven children were found.
      return new ActivityRegistrarPagoBinding((ScrollView) rootView, btnFoto, btnGuardar, inputFecha,
          inputMonto, inputNro, statusText, toolbar);
    }
    // id holds the last value assigned before the break; e.g. with btnFoto and btnGuardar present
    // but inputFecha absent, the message reports inputFecha.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
