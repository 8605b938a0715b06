/*
 * Holds typed, final references to the views of the activity_face_capture layout, whose root is a
 * FrameLayout, including a camera PreviewView and a FaceOvalOverlay. inflate builds the tree from
 * that layout and passes the root to bind. bind finds each of nine children by id in a fixed order
 * and throws a NullPointerException naming the first one it cannot find. The rootFace field is not
 * looked up: bind takes it from the root itself, so getRoot and rootFace return the same object.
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
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.example.gradinmapp.facial.FaceOvalOverlay;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityFaceCaptureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final MaterialButton btnCapturar;

  @NonNull
  public final FaceOvalOverlay ovalOverlay;

  @NonNull
  public final PreviewView previewView;

  /**
   * Holds the same object as rootView, because bind fills it by casting the root rather than by
   * searching for it.
   */
  @NonNull
  public final FrameLayout rootFace;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout topPanel;

  @NonNull
  public final TextView txtHint;

  @NonNull
  public final TextView txtPct;

  @NonNull
  public final TextView txtStatus;

  /**
   * Private so instances come only from bind; rootView and rootFace arrive as the same reference.
   */
  private ActivityFaceCaptureBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull MaterialButton btnCapturar,
      @NonNull FaceOvalOverlay ovalOverlay, @NonNull PreviewView previewView,
      @NonNull FrameLayout rootFace, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout topPanel, @NonNull TextView txtHint, @NonNull TextView txtPct,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnCapturar = btnCapturar;
    this.ovalOverlay = ovalOverlay;
    this.previewView = previewView;
    this.rootFace = rootFace;
    this.toolbar = toolbar;
    this.topPanel = topPanel;
    this.txtHint = txtHint;
    this.txtPct = txtPct;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand when attachToParent is true, so bind always works on
    // the inflated root; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_face_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceCaptureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because id is set before each lookup, a break leaves it naming the failed view. If
    // previewView were missing, bottomPanel, btnCapturar and ovalOverlay are found, the fourth
    // lookup returns null, and toolbar and the later views are never searched.
    missingId: {
      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btnCapturar;
      MaterialButton btnCapturar = ViewBindings.findChildViewById(rootView, id);
      if (btnCapturar == null) {
        break missingId;
      }

      id = R.id.ovalOverlay;
      // A view with this id whose class is not FaceOvalOverlay fails the assignment with a
      // ClassCastException instead of yielding null.
      FaceOvalOverlay ovalOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ovalOverlay == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The cast cannot produce null and leaves id unchanged, so it never triggers a break and a
      // later failure message still names the right view. A root that is not a FrameLayout throws
      // ClassCastException here, before the remaining lookups run.
      FrameLayout rootFace = (FrameLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.txtHint;
      TextView txtHint = ViewBindings.findChildViewById(rootView, id);
      if (txtHint == null) {
        break missingId;
      }

      id = R.id.txtPct;
      TextView txtPct = ViewBindings.findChildViewById(rootView, id);
      if (txtPct == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      return new ActivityFaceCaptureBinding((FrameLayout) rootView, bottomPanel, btnCapturar,
          ovalOverlay, previewView, rootFace, toolbar, topPanel, txtHint, txtPct, txtStatus);
    }
    // getResourceName renders the failing id as its package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
