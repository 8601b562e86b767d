/*
 * Wraps an inflated card_my_profile_header layout: a LinearLayout root plus sixteen children
 * (buttons, an avatar, text fields and nested LinearLayouts) held in final public fields. inflate
 * builds the tree and passes it to bind. bind resolves each child by ID in a fixed order and
 * builds the object only when all sixteen are present. Otherwise it throws with the name of the
 * first missing ID. A binding only holds references to one view tree, so it is valid only for the
 * tree it was bound to.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrilor.sands.R;

public final class CardMyProfileHeaderBinding implements ViewBinding {
  /**
   * Kept as LinearLayout because bind casts the passed root to that type. getRoot returns this
   * same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cancelSelectBt;

  @NonNull
  public final ImageButton deleteBt;

  @NonNull
  public final ShapeableImageView myAvatar;

  @NonNull
  public final LinearLayout myCounts;

  @NonNull
  public final TextView myEmail;

  @NonNull
  public final TextView myEmpty;

  @NonNull
  public final TextView myFavorites;

  @NonNull
  public final TextView myFollowers;

  @NonNull
  public final LinearLayout myFollowersBox;

  @NonNull
  public final TextView myFollowing;

  @NonNull
  public final LinearLayout myFollowingBox;

  @NonNull
  public final LinearLayout myInfo;

  @NonNull
  public final TextView mySubscription;

  @NonNull
  public final TextView myUsername;

  @NonNull
  public final TextView publicBt;

  @NonNull
  public final ImageButton selectBt;

  /**
   * Private, so instances come only from bind, which passes in views it has already checked for
   * null.
   */
  private CardMyProfileHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cancelSelectBt, @NonNull ImageButton deleteBt,
      @NonNull ShapeableImageView myAvatar, @NonNull LinearLayout myCounts,
      @NonNull TextView myEmail, @NonNull TextView myEmpty, @NonNull TextView myFavorites,
      @NonNull TextView myFollowers, @NonNull LinearLayout myFollowersBox,
      @NonNull TextView myFollowing, @NonNull LinearLayout myFollowingBox,
      @NonNull LinearLayout myInfo, @NonNull TextView mySubscription, @NonNull TextView myUsername,
      @NonNull TextView publicBt, @NonNull ImageButton selectBt) {
    this.rootView = rootView;
    this.cancelSelectBt = cancelSelectBt;
    this.deleteBt = deleteBt;
    this.myAvatar = myAvatar;
    this.myCounts = myCounts;
    this.myEmail = myEmail;
    this.myEmpty = myEmpty;
    this.myFavorites = myFavorites;
    this.myFollowers = myFollowers;
    this.myFollowersBox = myFollowersBox;
    this.myFollowing = myFollowing;
    this.myFollowingBox = myFollowingBox;
    this.myInfo = myInfo;
    this.mySubscription = mySubscription;
    this.myUsername = myUsername;
    this.publicBt = publicBt;
    this.selectBt = selectBt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardMyProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardMyProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than handed to the inflater. The
    // parent still supplies layout params, and a true flag with a null parent fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.card_my_profile_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardMyProfileHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set
    // to the ID that failed. For example, if my_email is missing, the four IDs before it resolve,
    // the break leaves id at R.id.my_email, and the thrown message names that resource.
    missingId: {
      id = R.id.cancel_select_bt;
      // findChildViewById searches the descendants of rootView, not rootView itself, and its
      // result is cast to the declared type. A view that has this ID but is of another class
      // throws ClassCastException rather than taking the missing-view path.
      ImageButton cancelSelectBt = ViewBindings.findChildViewById(rootView, id);
      if (cancelSelectBt == null) {
        break missingId;
      }

      id = R.id.delete_bt;
      ImageButton deleteBt = ViewBindings.findChildViewById(rootView, id);
      if (deleteBt == null) {
        break missingId;
      }

      id = R.id.my_avatar;
      ShapeableImageView myAvatar = ViewBindings.findChildViewById(rootView, id);
      if (myAvatar == null) {
        break missingId;
      }

      id = R.id.my_counts;
      LinearLayout myCounts = ViewBindings.findChildViewById(rootView, id);
      if (myCounts == null) {
        break missingId;
      }

      id = R.id.my_email;
      TextView myEmail = ViewBindings.findChildViewById(rootView, id);
      if (myEmail == null) {
        break missingId;
      }

      id = R.id.my_empty;
      TextView myEmpty = ViewBindings.findChildViewById(rootView, id);
      if (myEmpty == null) {
        break missingId;
      }

      id = R.id.my_favorites;
      TextView myFavorites = ViewBindings.findChildViewById(rootView, id);
      if (myFavorites == null) {
        break missingId;
      }

      id = R.id.my_followers;
      TextView myFollowers = ViewBindings.findChildViewById(rootView, id);
      if (myFollowers == null) {
        break missingId;
      }

      id = R.id.my_followers_box;
      LinearLayout myFollowersBox = ViewBindings.findChildViewById(rootView, id);
      if (myFollowersBox == null) {
        break missingId;
      }

      id = R.id.my_following;
      TextView myFollowing = ViewBindings.findChildViewById(rootView, id);
      if (myFollowing == null) {
        break missingId;
      }

      id = R.id.my_following_box;
      LinearLayout myFollowingBox = ViewBindings.findChildViewById(rootView, id);
      if (myFollowingBox == null) {
        break missingId;
      }

      id = R.id.my_info;
      LinearLayout myInfo = ViewBindings.findChildViewById(rootView, id);
      if (myInfo == null) {
        break missingId;
      }

      id = R.id.my_subscription;
      TextView mySubscription = ViewBindings.findChildViewById(rootView, id);
      if (mySubscription == null) {
        break missingId;
      }

      id = R.id.my_username;
      TextView myUsername = ViewBindings.findChildViewById(rootView, id);
      if (myUsername == null) {
        break missingId;
      }

      id = R.id.public_bt;
      TextView publicBt = ViewBindings.findChildViewById(rootView, id);
      if (publicBt == null) {
        break missingId;
      }

      // select_bt is the sixteenth and last lookup, so reaching the constructor means every
      // required ID resolved.
      id = R.id.select_bt;
      ImageButton selectBt = ViewBindings.findChildViewById(rootView, id);
      if (selectBt == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout. Any other root type throws ClassCastException here
      // even though all children were found.
      return new CardMyProfileHeaderBinding((LinearLayout) rootView, cancelSelectBt, deleteBt,
          myAvatar, myCounts, myEmail, myEmpty, myFavorites, myFollowers, myFollowersBox,
          myFollowing, myFollowingBox, myInfo, mySubscription, myUsername, publicBt, selectBt);
    }
    // getResourceName turns the failing integer ID into its package:type/entry form, which makes
    // the message readable. The ID comes from R, so the lookup has a name to return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
