/*
 * Holds typed references to the item_list_card layout, a MaterialCardView whose three TextViews
 * are named meta, subtitle and title. Instances come from inflate, which leads into bind, or from
 * bind alone for a view tree that already exists. The private constructor is reached only after
 * every child has been found.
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

public final class ItemListCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ItemListCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView meta,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.meta = meta;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent produce the root's layout params without attaching
    // it, so the attachToParent flag alone decides whether addView runs.
    View root = inflater.inflate(R.layout.item_list_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemListCardBinding((MaterialCardView) rootView, meta, subtitle, title);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/name
    // form for the message, so a missing subtitle reports that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
