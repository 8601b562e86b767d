/*
 * Binds the dialog_set_password layout, whose root is a NestedScrollView holding two Buttons,
 * three EditTexts and three TextViews. inflate creates the tree and passes it to bind, which looks
 * up all eight ids in a fixed order. bind returns a binding over them, or throws a
 * NullPointerException naming the first id not found. The binding holds only view references and
 * reads no text from the EditText fields.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

/**
 * Constructed only by bind. Every field is final and points at a view inside the root.
 */
public final class DialogSetPasswordBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button closePassword;

  /**
   * newPassword, oldPassword and repeatNewPassword are three separate EditText views, and the
   * binding does not compare their contents.
   */
  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText oldPassword;

  @NonNull
  public final EditText repeatNewPassword;

  @NonNull
  public final Button submitPassword;

  @NonNull
  public final TextView titleOldPassword;

  @NonNull
  public final TextView titleSetPassword;

  @NonNull
  public final TextView tozihat1;

  /**
   * Only stores the nine views it is given; all checks happen in bind before this runs.
   */
  private DialogSetPasswordBinding(@NonNull NestedScrollView rootView,
      @NonNull Button closePassword, @NonNull EditText newPassword, @NonNull EditText oldPassword,
      @NonNull EditText repeatNewPassword, @NonNull Button submitPassword,
      @NonNull TextView titleOldPassword, @NonNull TextView titleSetPassword,
      @NonNull TextView tozihat1) {
    this.rootView = rootView;
    this.closePassword = closePassword;
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.repeatNewPassword = repeatNewPassword;
    this.submitPassword = submitPassword;
    this.titleOldPassword = titleOldPassword;
    this.titleSetPassword = titleSetPassword;
    this.tozihat1 = tozihat1;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, the root is added to parent, so parent must then be non-null. With
   * false, parent only supplies layout params.
   */
  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run close_password, new_password, old_password, repeat_new_password,
   * submit_password, title_old_password, title_set_password and tozihat1. The first null ends
   * them: a layout without repeat_new_password fails there even if later views are also missing.
   */
  @NonNull
  public static DialogSetPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.close_password;
      Button closePassword = ViewBindings.findChildViewById(rootView, id);
      if (closePassword == null) {
        break missingId;
      }

      id = R.id.new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.old_password;
      EditText oldPassword = ViewBindings.findChildViewById(rootView, id);
      if (oldPassword == null) {
        break missingId;
      }

      id = R.id.repeat_new_password;
      EditText repeatNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (repeatNewPassword == null) {
        break missingId;
      }

      id = R.id.submit_password;
      Button submitPassword = ViewBindings.findChildViewById(rootView, id);
      if (submitPassword == null) {
        break missingId;
      }

      id = R.id.title_old_password;
      TextView titleOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (titleOldPassword == null) {
        break missingId;
      }

      id = R.id.title_set_password;
      TextView titleSetPassword = ViewBindings.findChildViewById(rootView, id);
      if (titleSetPassword == null) {
        break missingId;
      }

      id = R.id.tozihat1;
      TextView tozihat1 = ViewBindings.findChildViewById(rootView, id);
      if (tozihat1 == null) {
        break missingId;
      }

      // The NestedScrollView cast comes last, so a wrong root type shows up only after all eight
      // views are found.
      return new DialogSetPasswordBinding((NestedScrollView) rootView, closePassword, newPassword,
          oldPassword, repeatNewPassword, submitPassword, titleOldPassword, titleSetPassword,
          tozihat1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
