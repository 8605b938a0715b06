/*
 * Wraps the item_cal_day layout so callers get typed references to its FrameLayout root, the
 * cellRoot LinearLayout and the two day TextViews. Either inflate overload builds the view tree
 * and passes it to bind. bind looks up every child by ID and builds the immutable holder, failing
 * at once if any child is absent.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;

public final class ItemCalDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cellRoot;

  @NonNull
  public final TextView txtDayNum;

  @NonNull
  public final TextView txtDaySummary;

  private ItemCalDayBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout cellRoot,
      @NonNull TextView txtDayNum, @NonNull TextView txtDaySummary) {
    this.rootView = rootView;
    this.cellRoot = cellRoot;
    this.txtDayNum = txtDayNum;
    this.txtDaySummary = txtDaySummary;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params.
    // Attachment, when requested, happens explicitly on the next line.
    View root = inflater.inflate(R.layout.item_cal_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalDayBinding bind(@NonNull View rootView) {
    // id always holds the ID being looked up, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.cellRoot;
      LinearLayout cellRoot = ViewBindings.findChildViewById(rootView, id);
      if (cellRoot == null) {
        break missingId;
      }

      id = R.id.txtDayNum;
      TextView txtDayNum = ViewBindings.findChildViewById(rootView, id);
      if (txtDayNum == null) {
        break missingId;
      }

      id = R.id.txtDaySummary;
      TextView txtDaySummary = ViewBindings.findChildViewById(rootView, id);
      if (txtDaySummary == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root type
      // throws ClassCastException here.
      return new ItemCalDayBinding((FrameLayout) rootView, cellRoot, txtDayNum, txtDaySummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
