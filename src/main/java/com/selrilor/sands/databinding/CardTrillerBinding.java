/*
 * Binds the card_triller layout: the CardView root itself, plus imageView3, remove_bt_last and
 * textView11 found inside it. inflate builds the tree and calls bind, which checks the three ids
 * in that order. It returns a binding over them, or throws a NullPointerException naming the first
 * one missing.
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

public final class CardTrillerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * This is the root card itself, not a child looked up by id; MainView2 and getRoot give back the
   * same object.
   */
  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView removeBtLast;

  @NonNull
  public final TextView textView11;

  private CardTrillerBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ImageView imageView3, @NonNull ImageView removeBtLast,
      @NonNull TextView textView11) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.imageView3 = imageView3;
    this.removeBtLast = removeBtLast;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTrillerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is required when attachToParent is true; otherwise it only shapes the root's layout
   * params.
   */
  @NonNull
  public static CardTrillerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_triller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTrillerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a CardView throws
      // ClassCastException before any id is checked. The local is later stored as MainView2.
      CardView MainView = (CardView) rootView;

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.remove_bt_last;
      ImageView removeBtLast = ViewBindings.findChildViewById(rootView, id);
      if (removeBtLast == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      // Both root arguments are the same CardView, so MainView2 and the private root field refer
      // to one view.
      return new CardTrillerBinding((CardView) rootView, MainView, imageView3, removeBtLast,
          textView11);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
