/*
 * Gives typed access to the views of the activity_follow_list layout, so callers use fields
 * instead of searching by ID. Both inflate overloads create the view tree and pass its root to
 * bind, or a caller can hand an already inflated root straight to bind. bind resolves every
 * required child and stops at the first one that is absent; only after all of them succeed does it
 * run the private constructor. The object holds only final view references, so it stays usable for
 * as long as the inflated tree does.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class ActivityFollowListBinding implements ViewBinding {
  /**
   * Same object as main, kept private so the root is reached through getRoot, which returns it
   * typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBt;

  @NonNull
  public final ConstraintLayout followBar;

  @NonNull
  public final RecyclerView followCollection;

  @NonNull
  public final TextView followEmpty;

  @NonNull
  public final ProgressBar followLoading;

  @NonNull
  public final EditText followSearch;

  @NonNull
  public final LinearLayout followSuggestions;

  @NonNull
  public final CardView followSuggestionsCard;

  @NonNull
  public final TextView followTitle;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Only bind calls this, after every lookup has returned a view, so each argument is non-null
   * when it is stored.
   */
  private ActivityFollowListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBt, @NonNull ConstraintLayout followBar,
      @NonNull RecyclerView followCollection, @NonNull TextView followEmpty,
      @NonNull ProgressBar followLoading, @NonNull EditText followSearch,
      @NonNull LinearLayout followSuggestions, @NonNull CardView followSuggestionsCard,
      @NonNull TextView followTitle, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.backBt = backBt;
    this.followBar = followBar;
    this.followCollection = followCollection;
    this.followEmpty = followEmpty;
    this.followLoading = followLoading;
    this.followSearch = followSearch;
    this.followSuggestions = followSuggestions;
    this.followSuggestionsCard = followSuggestionsCard;
    this.followTitle = followTitle;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFollowListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFollowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attachToRoot false lets the inflater build layout parameters for that
    // parent without adding the view. The view is added separately below, so bind gets the
    // inflated root either way.
    View root = inflater.inflate(R.layout.activity_follow_list, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFollowListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    // Lookups run in field order. If both follow_search and follow_title are absent, id still
    // holds R.id.follow_search when the break fires, so only that one is reported.
    missingId: {
      id = R.id.back_bt;
      ImageButton backBt = ViewBindings.findChildViewById(rootView, id);
      if (backBt == null) {
        break missingId;
      }

      id = R.id.follow_bar;
      ConstraintLayout followBar = ViewBindings.findChildViewById(rootView, id);
      if (followBar == null) {
        break missingId;
      }

      id = R.id.follow_collection;
      RecyclerView followCollection = ViewBindings.findChildViewById(rootView, id);
      if (followCollection == null) {
        break missingId;
      }

      id = R.id.follow_empty;
      TextView followEmpty = ViewBindings.findChildViewById(rootView, id);
      if (followEmpty == null) {
        break missingId;
      }

      id = R.id.follow_loading;
      ProgressBar followLoading = ViewBindings.findChildViewById(rootView, id);
      if (followLoading == null) {
        break missingId;
      }

      id = R.id.follow_search;
      EditText followSearch = ViewBindings.findChildViewById(rootView, id);
      if (followSearch == null) {
        break missingId;
      }

      id = R.id.follow_suggestions;
      LinearLayout followSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (followSuggestions == null) {
        break missingId;
      }

      id = R.id.follow_suggestions_card;
      CardView followSuggestionsCard = ViewBindings.findChildViewById(rootView, id);
      if (followSuggestionsCard == null) {
        break missingId;
      }

      id = R.id.follow_title;
      TextView followTitle = ViewBindings.findChildViewById(rootView, id);
      if (followTitle == null) {
        break missingId;
      }

      // The root is cast instead of looked up because findChildViewById searches beneath rootView
      // and never matches rootView itself. A root that is not a ConstraintLayout throws
      // ClassCastException here, after all child lookups have passed.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityFollowListBinding((ConstraintLayout) rootView, backBt, followBar,
          followCollection, followEmpty, followLoading, followSearch, followSuggestions,
          followSuggestionsCard, followTitle, main);
    }
    // getResourceName returns the full package:type/entry name, for example one ending in
    // id/follow_bar, so the message names the exact layout element that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
