/*
 * Wraps an inflated card_notification layout with a ConstraintLayout root and nine children,
 * including an avatar, a delete button, several TextViews and a CardView with its own image and
 * title. Both inflate overloads funnel into bind. bind looks up each child by ID, stops at the
 * first one that is absent and reports its resource name in a NullPointerException. A successful
 * bind yields an object whose public fields are all non-null and point into that single view tree.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrilor.sands.R;

public final class CardNotificationBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to that type. getRoot returns this same
   * instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView movieBox;

  @NonNull
  public final ImageView moviePoster;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final ShapeableImageView notAvatar;

  @NonNull
  public final TextView notContent;

  @NonNull
  public final ImageButton notDelete;

  @NonNull
  public final TextView notTime;

  @NonNull
  public final TextView notTitle;

  @NonNull
  public final TextView notUsername;

  private CardNotificationBinding(@NonNull ConstraintLayout rootView, @NonNull CardView movieBox,
      @NonNull ImageView moviePoster, @NonNull TextView movieTitle,
      @NonNull ShapeableImageView notAvatar, @NonNull TextView notContent,
      @NonNull ImageButton notDelete, @NonNull TextView notTime, @NonNull TextView notTitle,
      @NonNull TextView notUsername) {
    this.rootView = rootView;
    this.movieBox = movieBox;
    this.moviePoster = moviePoster;
    this.movieTitle = movieTitle;
    this.notAvatar = notAvatar;
    this.notContent = notContent;
    this.notDelete = notDelete;
    this.notTime = notTime;
    this.notTitle = notTitle;
    this.notUsername = notUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build suitable layout params. Attachment happens
    // in the next step, so attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.card_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID that was searched
    // for. If not_delete is missing, the five lookups before it succeed, id stays R.id.not_delete,
    // and only that name appears in the message even if later views are also missing.
    missingId: {
      id = R.id.movie_box;
      CardView movieBox = ViewBindings.findChildViewById(rootView, id);
      if (movieBox == null) {
        break missingId;
      }

      id = R.id.movie_poster;
      ImageView moviePoster = ViewBindings.findChildViewById(rootView, id);
      if (moviePoster == null) {
        break missingId;
      }

      id = R.id.movie_title;
      TextView movieTitle = ViewBindings.findChildViewById(rootView, id);
      if (movieTitle == null) {
        break missingId;
      }

      id = R.id.not_avatar;
      // The found view is cast to ShapeableImageView. A view with not_avatar of another class
      // throws ClassCastException instead of the missing-view error.
      ShapeableImageView notAvatar = ViewBindings.findChildViewById(rootView, id);
      if (notAvatar == null) {
        break missingId;
      }

      id = R.id.not_content;
      TextView notContent = ViewBindings.findChildViewById(rootView, id);
      if (notContent == null) {
        break missingId;
      }

      id = R.id.not_delete;
      ImageButton notDelete = ViewBindings.findChildViewById(rootView, id);
      if (notDelete == null) {
        break missingId;
      }

      id = R.id.not_time;
      TextView notTime = ViewBindings.findChildViewById(rootView, id);
      if (notTime == null) {
        break missingId;
      }

      id = R.id.not_title;
      TextView notTitle = ViewBindings.findChildViewById(rootView, id);
      if (notTitle == null) {
        break missingId;
      }

      id = R.id.not_username;
      TextView notUsername = ViewBindings.findChildViewById(rootView, id);
      if (notUsername == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all nine
      // lookups have succeeded.
      return new CardNotificationBinding((ConstraintLayout) rootView, movieBox, moviePoster,
          movieTitle, notAvatar, notContent, notDelete, notTime, notTitle, notUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
