/*
 * Binds the card_not layout: a CardView root holding one ImageView and two TextViews. inflate
 * creates the tree and passes it to bind. bind looks up the three children in field order and
 * either returns a binding holding all of them or throws with the resource name of the first one
 * not found.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardNotBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView64;

  private CardNotBinding(@NonNull CardView rootView, @NonNull ImageView imageView14,
      @NonNull TextView textView3, @NonNull TextView textView64) {
    this.rootView = rootView;
    this.imageView14 = imageView14;
    this.textView3 = textView3;
    this.textView64 = textView64;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardNotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardNotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never asked to attach. parent only supplies layout params, and the addView
    // below does the attaching, which throws a NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.card_not, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardNotBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the code after the block can report it. If imageView14 and
    // textView3 exist but textView64 does not, the third break leaves id at R.id.textView64 and
    // the exception names that view.
    missingId: {
      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView64;
      TextView textView64 = ViewBindings.findChildViewById(rootView, id);
      if (textView64 == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException once all three
      // children have been found.
      return new CardNotBinding((CardView) rootView, imageView14, textView3, textView64);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
