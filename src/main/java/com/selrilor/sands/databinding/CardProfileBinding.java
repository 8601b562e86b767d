/*
 * Binds the card_profile layout: a CardView root also exposed as MainView2, two ImageViews, an
 * ImageButton, a platform Switch and a TextView. inflate creates the tree and passes it to bind.
 * bind reads MainView2 from the root and looks up the other five views by ID in field order,
 * throwing with the first missing ID's resource name if any is absent.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardProfileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageButton infoBt;

  @NonNull
  public final Switch switch1;

  @NonNull
  public final TextView textView3;

  private CardProfileBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ImageView imageView14, @NonNull ImageView imageView15,
      @NonNull ImageButton infoBt, @NonNull Switch switch1, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.imageView14 = imageView14;
    this.imageView15 = imageView15;
    this.infoBt = infoBt;
    this.switch1 = switch1;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. parent only shapes the layout params, and
    // attachToParent true with a null parent throws a NullPointerException at the addView below.
    View root = inflater.inflate(R.layout.card_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // MainView2 is the root itself, so it and rootView are the same object. Because this cast
      // happens first, a root that is not a CardView throws ClassCastException before any
      // missing-ID check.
      CardView MainView2 = (CardView) rootView;

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.info_bt;
      ImageButton infoBt = ViewBindings.findChildViewById(rootView, id);
      if (infoBt == null) {
        break missingId;
      }

      id = R.id.switch1;
      // The result is cast to android.widget.Switch, so a view under switch1 of another class
      // throws ClassCastException rather than reporting a missing view.
      Switch switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      return new CardProfileBinding((CardView) rootView, MainView2, imageView14, imageView15, infoBt,
          switch1, textView3);
    }
    // id still holds the ID that failed: with only info_bt absent, the two image lookups pass and
    // the message names R.id.info_bt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
