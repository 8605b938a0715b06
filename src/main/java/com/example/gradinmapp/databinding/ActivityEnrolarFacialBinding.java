/*
 * Holds typed, final references to the five required child views of the activity_enrolar_facial
 * layout and its LinearLayout root. inflate builds the tree from that layout and hands the root to
 * bind, which finds each child by id in a fixed order. bind throws a NullPointerException naming
 * the first id it cannot find, so a returned binding never has an unset field.
 */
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

public final class ActivityEnrolarFacialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnFoto;

  @NonNull
  public final TextView info;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView status;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this constructor, and only after every lookup returned non-null.
   */
  private ActivityEnrolarFacialBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnFoto, @NonNull TextView info, @NonNull ImageView preview,
      @NonNull TextView status, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnFoto = btnFoto;
    this.info = info;
    this.preview = preview;
    this.status = status;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnrolarFacialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnrolarFacialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand when attachToParent is true, so bind
    // receives the inflated root itself; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_enrolar_facial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnrolarFacialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // For example, if preview were missing, btnFoto and info are found, the third lookup returns
    // null, id still holds R.id.preview, and status and toolbar are never searched.
    missingId: {
      id = R.id.btnFoto;
      // A view with this id that is not a MaterialButton fails the assignment with a
      // ClassCastException rather than returning null.
      MaterialButton btnFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnFoto == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityEnrolarFacialBinding((LinearLayout) rootView, btnFoto, info, preview,
          status, toolbar);
    }
    // getResourceName gives the package:type/name text of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
