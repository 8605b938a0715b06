/*
 * Gives typed access to the views of the activity_recibo_detalle layout: a LinearLayout root, two
 * buttons, a progress bar, a toolbar and a WebView. Both inflate overloads end in bind, which
 * resolves each child by id and either builds the object or throws on the first absent view, so
 * every field is non-null once an instance exists.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityReciboDetalleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnPago;

  @NonNull
  public final MaterialButton btnPdf;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webRecibo;

  private ActivityReciboDetalleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnPago, @NonNull MaterialButton btnPdf,
      @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar, @NonNull WebView webRecibo) {
    this.rootView = rootView;
    this.btnPago = btnPago;
    this.btnPdf = btnPdf;
    this.progress = progress;
    this.toolbar = toolbar;
    this.webRecibo = webRecibo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReciboDetalleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching: the root is returned standalone, with no layout params taken
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReciboDetalleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false on purpose: LayoutInflater would otherwise return the
    // parent, and bind needs the inflated root itself, so attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_recibo_detalle, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReciboDetalleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnPago;
      MaterialButton btnPago = ViewBindings.findChildViewById(rootView, id);
      if (btnPago == null) {
        break missingId;
      }

      id = R.id.btnPdf;
      MaterialButton btnPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnPdf == null) {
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

      id = R.id.webRecibo;
      WebView webRecibo = ViewBindings.findChildViewById(rootView, id);
      if (webRecibo == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException.
      return new ActivityReciboDetalleBinding((LinearLayout) rootView, btnPago, btnPdf, progress,
          toolbar, webRecibo);
    }
    // Reached only through a break, so id still holds the lookup that failed; with btnPago found
    // and btnPdf absent, the message ends with the resource name of btnPdf.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
