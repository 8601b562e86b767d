/*
 * Binds the card_story layout: a CardView root holding a ConstraintLayout, a ShapeableImageView
 * and a TextView. inflate creates the tree and forwards it to bind, which casts the root first and
 * then checks cccc, imageView3 and textView11 in that order. It returns a holder only when all
 * three are found, otherwise it throws a NullPointerException naming the first absent view.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrilor.sands.R;

public final class CardStoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView; bind passes the one cast root into both slots.
   */
  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ConstraintLayout cccc;

  /**
   * The lookup assigns through a generic return type, so the view under imageView3 must be a
   * ShapeableImageView or bind throws a ClassCastException.
   */
  @NonNull
  public final ShapeableImageView imageView3;

  @NonNull
  public final TextView textView11;

  private CardStoryBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ConstraintLayout cccc, @NonNull ShapeableImageView imageView3,
      @NonNull TextView textView11) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.cccc = cccc;
    this.imageView3 = imageView3;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardStoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardStoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only lends layout params; attachToParent true then calls
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.card_story, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardStoryBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a non-CardView root fails with a ClassCastException
    // even when every child exists.
    CardView rootView2 = (CardView) rootView;

    // id holds the id being looked up; when cccc and textView11 are both missing, the break
    // happens at cccc, so only cccc is named in the error.
    int id;
    missingId: {
      id = R.id.cccc;
      ConstraintLayout cccc = ViewBindings.findChildViewById(rootView, id);
      if (cccc == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ShapeableImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      return new CardStoryBinding((CardView) rootView, rootView2, cccc, imageView3, textView11);
    }
    // Only a break reaches here; getResourceName turns the failing id into a readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
