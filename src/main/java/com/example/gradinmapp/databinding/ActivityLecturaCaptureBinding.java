package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Typed references to the views of activity_lectura_capture. bind() either fills every field or
 * throws, so the fields are never null.
 */
public final class ActivityLecturaCaptureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnFoto;

  @NonNull
  public final MaterialButton btnGuardar;

  @NonNull
  public final TextView infoAnterior;

  @NonNull
  public final TextInputEditText lecturaActual;

  @NonNull
  public final TextView ocrBadge;

  @NonNull
  public final ImageView previewFoto;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityLecturaCaptureBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnFoto, @NonNull MaterialButton btnGuardar,
      @NonNull TextView infoAnterior, @NonNull TextInputEditText lecturaActual,
      @NonNull TextView ocrBadge, @NonNull ImageView previewFoto, @NonNull TextView statusText,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnFoto = btnFoto;
    this.btnGuardar = btnGuardar;
    this.infoAnterior = infoAnterior;
    this.lecturaActual = lecturaActual;
    this.ocrBadge = ocrBadge;
    this.previewFoto = previewFoto;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLecturaCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLecturaCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done below. A true flag with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.activity_lectura_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLecturaCaptureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnFoto;
      MaterialButton btnFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnFoto == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.infoAnterior;
      TextView infoAnterior = ViewBindings.findChildViewById(rootView, id);
      if (infoAnterior == null) {
        break missingId;
      }

      id = R.id.lecturaActual;
      TextInputEditText lecturaActual = ViewBindings.findChildViewById(rootView, id);
      if (lecturaActual == null) {
        break missingId;
      }

      id = R.id.ocrBadge;
      TextView ocrBadge = ViewBindings.findChildViewById(rootView, id);
      if (ocrBadge == null) {
        break missingId;
      }

      id = R.id.previewFoto;
      ImageView previewFoto = ViewBindings.findChildViewById(rootView, id);
      if (previewFoto == null) {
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

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new ActivityLecturaCaptureBinding((LinearLayout) rootView, btnFoto, btnGuardar,
          infoAnterior, lecturaActual, ocrBadge, previewFoto, statusText, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
