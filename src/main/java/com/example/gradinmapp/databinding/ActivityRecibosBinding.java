/*
 * Gives typed access to the activity_recibos layout: a LinearLayout root holding an empty-state
 * TextView, a ListView, a progress bar and a toolbar. An instance exists only when bind has found
 * all four children, so callers may use each field without null checks; getRoot supplies the view
 * to show.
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

public final class ActivityRecibosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ListView listRecibos;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityRecibosBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyText,
      @NonNull ListView listRecibos, @NonNull ProgressBar progress,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.listRecibos = listRecibos;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrowed to LinearLayout so callers get the root type without casting.
    return rootView;
  }

  @NonNull
  public static ActivityRecibosBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no container, so the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecibosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_recibos, parent, false);
    // Attaching here rather than through LayoutInflater keeps root, not parent, as the view passed
    // to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecibosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.emptyText;
      // Lookups run in field order and stop at the first null, so when several views are absent
      // only the earliest missing one is reported.
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.listRecibos;
      ListView listRecibos = ViewBindings.findChildViewById(rootView, id);
      if (listRecibos == null) {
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

      return new ActivityRecibosBinding((LinearLayout) rootView, emptyText, listRecibos, progress,
          toolbar);
    }
    // getResourceName turns the numeric id into a package:id/name string for the message; it is
    // called only after a break, never on success.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
