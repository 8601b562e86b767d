/*
 * Binds the card_notification_skeleton layout: a ConstraintLayout root and three children kept as
 * plain View references. Because the fields are typed View, any widget class under those IDs is
 * accepted. bind still requires all three IDs to exist under the root and throws, naming the first
 * missing one, if they do not.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardNotificationSkeletonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View skAvatar;

  @NonNull
  public final View skName;

  @NonNull
  public final View skTitle;

  private CardNotificationSkeletonBinding(@NonNull ConstraintLayout rootView,
      @NonNull View skAvatar, @NonNull View skName, @NonNull View skTitle) {
    this.rootView = rootView;
    this.skAvatar = skAvatar;
    this.skName = skName;
    this.skTitle = skTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardNotificationSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardNotificationSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below rather than to the inflater. The parent only
    // contributes layout params, and attachToParent true with a null parent throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.card_notification_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardNotificationSkeletonBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID of the current lookup so the error path can name it. For example, with
    // sk_avatar present and sk_name absent, the break leaves id at R.id.sk_name and the message
    // ends with that resource's name. sk_title is then never checked.
    missingId: {
      id = R.id.sk_avatar;
      View skAvatar = ViewBindings.findChildViewById(rootView, id);
      if (skAvatar == null) {
        break missingId;
      }

      id = R.id.sk_name;
      View skName = ViewBindings.findChildViewById(rootView, id);
      if (skName == null) {
        break missingId;
      }

      id = R.id.sk_title;
      View skTitle = ViewBindings.findChildViewById(rootView, id);
      if (skTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even though
      // every child was found.
      return new CardNotificationSkeletonBinding((ConstraintLayout) rootView, skAvatar, skName,
          skTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
