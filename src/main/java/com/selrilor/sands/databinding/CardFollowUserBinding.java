/*
 * Binds the card_follow_user layout below a ConstraintLayout root. inflate creates the view tree,
 * and bind looks up the avatar, the bell and follow frames with their icon, title and progress
 * views, and the device, time and username text views. The private constructor then stores them in
 * public final fields. Any missing id makes bind throw before an instance exists, so a binding
 * either has every view or is not created.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrilor.sands.R;

public final class CardFollowUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ShapeableImageView is a Material Components class, so the view with id fu_avatar must be one;
   * a plain ImageView there fails the cast in bind.
   */
  @NonNull
  public final ShapeableImageView fuAvatar;

  @NonNull
  public final FrameLayout fuBell;

  @NonNull
  public final ImageView fuBellIcon;

  /**
   * The binding holds the frames and their progress bars side by side, and nothing in this class
   * changes their visibility.
   */
  @NonNull
  public final ProgressBar fuBellProgress;

  @NonNull
  public final TextView fuDevice;

  @NonNull
  public final FrameLayout fuFollow;

  @NonNull
  public final ProgressBar fuFollowProgress;

  @NonNull
  public final TextView fuFollowTitle;

  @NonNull
  public final TextView fuTime;

  @NonNull
  public final TextView fuUsername;

  /**
   * Unlike CardFilterBinding, the root is not also exposed as a public field; getRoot is the only
   * way to reach it.
   */
  private CardFollowUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView fuAvatar, @NonNull FrameLayout fuBell,
      @NonNull ImageView fuBellIcon, @NonNull ProgressBar fuBellProgress,
      @NonNull TextView fuDevice, @NonNull FrameLayout fuFollow,
      @NonNull ProgressBar fuFollowProgress, @NonNull TextView fuFollowTitle,
      @NonNull TextView fuTime, @NonNull TextView fuUsername) {
    this.rootView = rootView;
    this.fuAvatar = fuAvatar;
    this.fuBell = fuBell;
    this.fuBellIcon = fuBellIcon;
    this.fuBellProgress = fuBellProgress;
    this.fuDevice = fuDevice;
    this.fuFollow = fuFollow;
    this.fuFollowProgress = fuFollowProgress;
    this.fuFollowTitle = fuFollowTitle;
    this.fuTime = fuTime;
    this.fuUsername = fuUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardFollowUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardFollowUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies LayoutParams and attaching happens separately below, so the
    // returned binding is built on the card's own root; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.card_follow_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardFollowUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in field order, and the first null leaves id set to that view's id for
    // the error after the block.
    missingId: {
      id = R.id.fu_avatar;
      ShapeableImageView fuAvatar = ViewBindings.findChildViewById(rootView, id);
      if (fuAvatar == null) {
        break missingId;
      }

      id = R.id.fu_bell;
      FrameLayout fuBell = ViewBindings.findChildViewById(rootView, id);
      if (fuBell == null) {
        break missingId;
      }

      id = R.id.fu_bell_icon;
      ImageView fuBellIcon = ViewBindings.findChildViewById(rootView, id);
      if (fuBellIcon == null) {
        break missingId;
      }

      id = R.id.fu_bell_progress;
      ProgressBar fuBellProgress = ViewBindings.findChildViewById(rootView, id);
      if (fuBellProgress == null) {
        break missingId;
      }

      id = R.id.fu_device;
      TextView fuDevice = ViewBindings.findChildViewById(rootView, id);
      if (fuDevice == null) {
        break missingId;
      }

      id = R.id.fu_follow;
      FrameLayout fuFollow = ViewBindings.findChildViewById(rootView, id);
      if (fuFollow == null) {
        break missingId;
      }

      id = R.id.fu_follow_progress;
      ProgressBar fuFollowProgress = ViewBindings.findChildViewById(rootView, id);
      if (fuFollowProgress == null) {
        break missingId;
      }

      id = R.id.fu_follow_title;
      TextView fuFollowTitle = ViewBindings.findChildViewById(rootView, id);
      if (fuFollowTitle == null) {
        break missingId;
      }

      id = R.id.fu_time;
      TextView fuTime = ViewBindings.findChildViewById(rootView, id);
      if (fuTime == null) {
        break missingId;
      }

      id = R.id.fu_username;
      TextView fuUsername = ViewBindings.findChildViewById(rootView, id);
      if (fuUsername == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed. A ViewGroup
      // root of another type with all children present therefore throws ClassCastException rather
      // than the missing-view error.
      return new CardFollowUserBinding((ConstraintLayout) rootView, fuAvatar, fuBell, fuBellIcon,
          fuBellProgress, fuDevice, fuFollow, fuFollowProgress, fuFollowTitle, fuTime, fuUsername);
    }
    // Example: with fu_avatar, fu_bell and fu_bell_icon present but fu_bell_progress absent, the
    // fourth check breaks out, and the message ends with a name of the form
    // package:id/fu_bell_progress. This holds even if later views such as fu_time are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
