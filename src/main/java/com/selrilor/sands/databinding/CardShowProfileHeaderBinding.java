/*
 * Binds the card_show_profile_header layout, whose LinearLayout root holds follow and bell buttons
 * with their progress bars, an avatar, a username, counters, a private label and a skeleton
 * placeholder group. inflate creates the tree and delegates to bind, which resolves all eighteen
 * children in a fixed order. The holder is built only when none is missing, so every public field
 * is non-null. No public field aliases the root; it is reached only through getRoot.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrilor.sands.R;

public final class CardShowProfileHeaderBinding implements ViewBinding {
  /**
   * Returned only by getRoot; bind casts the incoming view to LinearLayout when constructing, so a
   * root of another type passes every lookup and then fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bellBt;

  @NonNull
  public final ImageView bellIcon;

  @NonNull
  public final ProgressBar bellProgress;

  @NonNull
  public final FrameLayout followBt;

  @NonNull
  public final ProgressBar followProgress;

  @NonNull
  public final TextView followTitle;

  /**
   * The lookup assigns through a generic return type, so the view under profile_avatar must really
   * be a ShapeableImageView or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final ShapeableImageView profileAvatar;

  @NonNull
  public final LinearLayout profileCounts;

  @NonNull
  public final TextView profileFaveCount;

  @NonNull
  public final LinearLayout profileFollowersBox;

  @NonNull
  public final TextView profileFollowersCount;

  @NonNull
  public final LinearLayout profileFollowingBox;

  @NonNull
  public final TextView profileFollowingCount;

  @NonNull
  public final TextView profilePrivateLabel;

  @NonNull
  public final ConstraintLayout profileSkeleton;

  @NonNull
  public final TextView profileUsername;

  /**
   * Typed as plain View, so bind accepts any view class under skeleton_avatar and skeleton_name;
   * callers get only View methods on them unless they cast.
   */
  @NonNull
  public final View skeletonAvatar;

  @NonNull
  public final View skeletonName;

  /**
   * Private, so instances come only from bind, which passes this constructor no null argument.
   */
  private CardShowProfileHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bellBt, @NonNull ImageView bellIcon, @NonNull ProgressBar bellProgress,
      @NonNull FrameLayout followBt, @NonNull ProgressBar followProgress,
      @NonNull TextView followTitle, @NonNull ShapeableImageView profileAvatar,
      @NonNull LinearLayout profileCounts, @NonNull TextView profileFaveCount,
      @NonNull LinearLayout profileFollowersBox, @NonNull TextView profileFollowersCount,
      @NonNull LinearLayout profileFollowingBox, @NonNull TextView profileFollowingCount,
      @NonNull TextView profilePrivateLabel, @NonNull ConstraintLayout profileSkeleton,
      @NonNull TextView profileUsername, @NonNull View skeletonAvatar,
      @NonNull View skeletonName) {
    this.rootView = rootView;
    this.bellBt = bellBt;
    this.bellIcon = bellIcon;
    this.bellProgress = bellProgress;
    this.followBt = followBt;
    this.followProgress = followProgress;
    this.followTitle = followTitle;
    this.profileAvatar = profileAvatar;
    this.profileCounts = profileCounts;
    this.profileFaveCount = profileFaveCount;
    this.profileFollowersBox = profileFollowersBox;
    this.profileFollowersCount = profileFollowersCount;
    this.profileFollowingBox = profileFollowingBox;
    this.profileFollowingCount = profileFollowingCount;
    this.profilePrivateLabel = profilePrivateLabel;
    this.profileSkeleton = profileSkeleton;
    this.profileUsername = profileUsername;
    this.skeletonAvatar = skeletonAvatar;
    this.skeletonName = skeletonName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardShowProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardShowProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params without adding the
    // view; the caller's flag then decides whether addView runs, and a true flag with a null
    // parent fails there.
    View root = inflater.inflate(R.layout.card_show_profile_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardShowProfileHeaderBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so the first null result breaks out of the labelled
    // block with id still naming that view. For example, if follow_bt and skeleton_name are both
    // missing, the loop over bell_bt, bell_icon and bell_progress succeeds, follow_bt fails, and
    // only follow_bt is reported; skeleton_name is never checked.
    int id;
    missingId: {
      id = R.id.bell_bt;
      FrameLayout bellBt = ViewBindings.findChildViewById(rootView, id);
      if (bellBt == null) {
        break missingId;
      }

      id = R.id.bell_icon;
      ImageView bellIcon = ViewBindings.findChildViewById(rootView, id);
      if (bellIcon == null) {
        break missingId;
      }

      id = R.id.bell_progress;
      ProgressBar bellProgress = ViewBindings.findChildViewById(rootView, id);
      if (bellProgress == null) {
        break missingId;
      }

      id = R.id.follow_bt;
      FrameLayout followBt = ViewBindings.findChildViewById(rootView, id);
      if (followBt == null) {
        break missingId;
      }

      id = R.id.follow_progress;
      ProgressBar followProgress = ViewBindings.findChildViewById(rootView, id);
      if (followProgress == null) {
        break missingId;
      }

      id = R.id.follow_title;
      TextView followTitle = ViewBindings.findChildViewById(rootView, id);
      if (followTitle == null) {
        break missingId;
      }

      id = R.id.profile_avatar;
      ShapeableImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      id = R.id.profile_counts;
      LinearLayout profileCounts = ViewBindings.findChildViewById(rootView, id);
      if (profileCounts == null) {
        break missingId;
      }

      id = R.id.profile_fave_count;
      TextView profileFaveCount = ViewBindings.findChildViewById(rootView, id);
      if (profileFaveCount == null) {
        break missingId;
      }

      id = R.id.profile_followers_box;
      LinearLayout profileFollowersBox = ViewBindings.findChildViewById(rootView, id);
      if (profileFollowersBox == null) {
        break missingId;
      }

      id = R.id.profile_followers_count;
      TextView profileFollowersCount = ViewBindings.findChildViewById(rootView, id);
      if (profileFollowersCount == null) {
        break missingId;
      }

      id = R.id.profile_following_box;
      LinearLayout profileFollowingBox = ViewBindings.findChildViewById(rootView, id);
      if (profileFollowingBox == null) {
        break missingId;
      }

      id = R.id.profile_following_count;
      TextView profileFollowingCount = ViewBindings.findChildViewById(rootView, id);
      if (profileFollowingCount == null) {
        break missingId;
      }

      id = R.id.profile_private_label;
      TextView profilePrivateLabel = ViewBindings.findChildViewById(rootView, id);
      if (profilePrivateLabel == null) {
        break missingId;
      }

      id = R.id.profile_skeleton;
      ConstraintLayout profileSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (profileSkeleton == null) {
        break missingId;
      }

      id = R.id.profile_username;
      TextView profileUsername = ViewBindings.findChildViewById(rootView, id);
      if (profileUsername == null) {
        break missingId;
      }

      id = R.id.skeleton_avatar;
      View skeletonAvatar = ViewBindings.findChildViewById(rootView, id);
      if (skeletonAvatar == null) {
        break missingId;
      }

      id = R.id.skeleton_name;
      View skeletonName = ViewBindings.findChildViewById(rootView, id);
      if (skeletonName == null) {
        break missingId;
      }

      // The root cast happens only here, after all eighteen lookups, so a missing child is
      // reported before a wrong root type would be.
      return new CardShowProfileHeaderBinding((LinearLayout) rootView, bellBt, bellIcon,
          bellProgress, followBt, followProgress, followTitle, profileAvatar, profileCounts,
          profileFaveCount, profileFollowersBox, profileFollowersCount, profileFollowingBox,
          profileFollowingCount, profilePrivateLabel, profileSkeleton, profileUsername,
          skeletonAvatar, skeletonName);
    }
    // Reached only through a break, since the block otherwise returns; getResourceName converts
    // the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
