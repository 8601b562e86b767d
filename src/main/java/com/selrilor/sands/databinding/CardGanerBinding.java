/*
 * Binds the card_ganer layout, whose CardView root is exposed both through getRoot and as
 * MainView2, with an image view and a text view found below it. bind throws if either child id is
 * absent.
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

public final class CardGanerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Set to the root itself, not found among its children, so it always refers to the same object
   * as rootView.
   */
  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageGaner;

  @NonNull
  public final TextView textView11;

  private CardGanerBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ImageView imageGaner, @NonNull TextView textView11) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.imageGaner = imageGaner;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardGanerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardGanerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_ganer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardGanerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes before any lookup here, so a ViewGroup root that is not a CardView fails
      // with ClassCastException even when the children are missing.
      CardView MainView2 = (CardView) rootView;

      id = R.id.image_ganer;
      ImageView imageGaner = ViewBindings.findChildViewById(rootView, id);
      if (imageGaner == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      return new CardGanerBinding((CardView) rootView, MainView2, imageGaner, textView11);
    }
    // Only image_ganer or textView11 can be named here, because MainView2 needs no lookup. With
    // both absent, the message names image_ganer, which is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
