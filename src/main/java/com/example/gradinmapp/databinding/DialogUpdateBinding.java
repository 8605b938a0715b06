/*
 * Gives typed access to the dialog_update layout: a LinearLayout root with two buttons, three
 * TextViews and a progress bar. Both inflate overloads inflate the layout without attaching it
 * through LayoutInflater and pass the root to bind. bind looks up all six children in field order,
 * stops at the first one that is null and throws with its resource name, so an instance exists
 * only with every view present.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.button.MaterialButton;

public final class DialogUpdateBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the six public fields are views found inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUpdateExit;

  @NonNull
  public final MaterialButton btnUpdateNow;

  @NonNull
  public final TextView updateMessage;

  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final TextView updateTitle;

  private DialogUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUpdateExit, @NonNull MaterialButton btnUpdateNow,
      @NonNull TextView updateMessage, @NonNull ProgressBar updateProgress,
      @NonNull TextView updateStatus, @NonNull TextView updateTitle) {
    this.rootView = rootView;
    this.btnUpdateExit = btnUpdateExit;
    this.btnUpdateNow = btnUpdateNow;
    this.updateMessage = updateMessage;
    this.updateProgress = updateProgress;
    this.updateStatus = updateStatus;
    this.updateTitle = updateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller adds the root wherever it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout root itself, which bind expects; with
    // true it would return parent.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnUpdateExit;
      MaterialButton btnUpdateExit = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateExit == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      MaterialButton btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.updateMessage;
      TextView updateMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateMessage == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.updateStatus;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout, else ClassCastException.
      return new DialogUpdateBinding((LinearLayout) rootView, btnUpdateExit, btnUpdateNow,
          updateMessage, updateProgress, updateStatus, updateTitle);
    }
    // id names the lookup that failed; e.g. with both buttons and updateMessage found but
    // updateProgress absent, the message reports updateProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
