/*
 * Gives typed access to the activity_solicitudes layout: a LinearLayout root with a button, an
 * empty-state TextView, a ListView, a progress bar and a toolbar. bind resolves the five children
 * by id, in field order, and throws on the first absent one; both inflate overloads go through it,
 * so no binding ever holds a null view.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivitySolicitudesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNueva;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySolicitudesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNueva, @NonNull TextView emptyText, @NonNull ListView list,
      @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnNueva = btnNueva;
    this.emptyText = emptyText;
    this.list = list;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout passed to bind; its type matches the layout's root element.
    return rootView;
  }

  @NonNull
  public static ActivitySolicitudesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySolicitudesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view below keeps root as the inflated
    // layout; inflating with true would return parent instead.
    View root = inflater.inflate(R.layout.activity_solicitudes, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySolicitudesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnNueva;
      // If btnNueva is absent nothing else is looked up and the message names btnNueva.
      MaterialButton btnNueva = ViewBindings.findChildViewById(rootView, id);
      if (btnNueva == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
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

      // Reached only when all five lookups succeed; a non-LinearLayout root throws
      // ClassCastException at the cast.
      return new ActivitySolicitudesBinding((LinearLayout) rootView, btnNueva, emptyText, list,
          progress, toolbar);
    }
    // Converts the failed id to its package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
