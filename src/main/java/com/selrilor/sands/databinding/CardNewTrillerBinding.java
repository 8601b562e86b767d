/*
 * Binds the card_new_triller layout, whose CardView root also serves as MainView2, together with
 * an ImageView and a TextView found beneath it. inflate creates the tree and hands it to bind.
 * bind checks the two children and throws, naming the missing ID, if either is absent.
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

public final class CardNewTrillerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView titleTr;

  private CardNewTrillerBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ImageView imageView3, @NonNull TextView titleTr) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.imageView3 = imageView3;
    this.titleTr = titleTr;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardNewTrillerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardNewTrillerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_new_triller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardNewTrillerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // MainView2 is the root itself rather than a looked-up child, so it and rootView are the
      // same object. This cast runs before any lookup, so a root that is not a CardView throws
      // ClassCastException before any missing-ID check.
      CardView MainView2 = (CardView) rootView;

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.title_tr;
      TextView titleTr = ViewBindings.findChildViewById(rootView, id);
      if (titleTr == null) {
        break missingId;
      }

      // This cast repeats the one above on the same reference, so it cannot fail at this point.
      return new CardNewTrillerBinding((CardView) rootView, MainView2, imageView3, titleTr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
