/*
 * Gives typed access to the activity_solicitud_nueva layout: a LinearLayout root with a send
 * button, three TextInputEditText fields, a progress bar and a toolbar. inflate turns the layout
 * into a view tree and passes its root to bind, which looks up the six children in a fixed order
 * and builds the binding only if every one is found. Once constructed the object is immutable, and
 * each public field refers to a view inside the tree returned by getRoot.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivitySolicitudNuevaBinding implements ViewBinding {
  /**
   * The root view itself; it is not one of the looked-up children, so it has no id check in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEnviar;

  @NonNull
  public final TextInputEditText inputCategoria;

  @NonNull
  public final TextInputEditText inputDescripcion;

  @NonNull
  public final TextInputEditText inputTitulo;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySolicitudNuevaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEnviar, @NonNull TextInputEditText inputCategoria,
      @NonNull TextInputEditText inputDescripcion, @NonNull TextInputEditText inputTitulo,
      @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnEnviar = btnEnviar;
    this.inputCategoria = inputCategoria;
    this.inputDescripcion = inputDescripcion;
    this.inputTitulo = inputTitulo;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySolicitudNuevaBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root is not attached to any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySolicitudNuevaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_solicitud_nueva, parent, false);
    // attachToParent true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySolicitudNuevaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the remaining lookups and the
    // constructor, and lands on the throw below.
    missingId: {
      id = R.id.btnEnviar;
      MaterialButton btnEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviar == null) {
        break missingId;
      }

      id = R.id.inputCategoria;
      TextInputEditText inputCategoria = ViewBindings.findChildViewById(rootView, id);
      if (inputCategoria == null) {
        break missingId;
      }

      id = R.id.inputDescripcion;
      TextInputEditText inputDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (inputDescripcion == null) {
        break missingId;
      }

      id = R.id.inputTitulo;
      TextInputEditText inputTitulo = ViewBindings.findChildViewById(rootView, id);
      if (inputTitulo == null) {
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

      // The cast assumes the root element is a LinearLayout; another root type throws
      // ClassCastException.
      return new ActivitySolicitudNuevaBinding((LinearLayout) rootView, btnEnviar, inputCategoria,
          inputDescripcion, inputTitulo, progress, toolbar);
    }
    // With btnEnviar present and inputCategoria absent, id is R.id.inputCategoria at the break and
    // its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
