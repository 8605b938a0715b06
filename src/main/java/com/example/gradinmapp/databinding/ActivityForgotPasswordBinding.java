/*
 * Holds typed, final references to the five required child views of the activity_forgot_password
 * layout, among them a TextInputEditText and an ImageView, plus its FrameLayout root. inflate
 * builds the tree and hands the root to bind, which looks up each child by id in a fixed order.
 * bind throws a NullPointerException naming the first missing id, so a returned binding has every
 * field set.
 */
package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backLogin;

  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextView messageText;

  /**
   * Called only from bind after all five lookups succeed, so no argument is null.
   */
  private ActivityForgotPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull TextView backLogin, @NonNull ImageView bgImage, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText email, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.backLogin = backLogin;
    this.bgImage = bgImage;
    this.btnSend = btnSend;
    this.email = email;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout parameters from,
    // so its layout width and height attributes apply only once it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand when attachToParent is true, so bind gets the inflated
    // root and not the parent; true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Worked case: if email were missing, backLogin, bgImage and btnSend are found, the fourth
    // lookup returns null, id still holds R.id.email, and messageText is never searched.
    missingId: {
      id = R.id.backLogin;
      TextView backLogin = ViewBindings.findChildViewById(rootView, id);
      if (backLogin == null) {
        break missingId;
      }

      id = R.id.bgImage;
      ImageView bgImage = ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException even after all lookups have passed.
      return new ActivityForgotPasswordBinding((FrameLayout) rootView, backLogin, bgImage, btnSend,
          email, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
