/*
 * Binds the card_slider22 layout: a CardView root holding a ConstraintLayout and an ImageView.
 * inflate produces the tree and passes it to bind, which looks up MainView and then imageView3 and
 * returns a holder only when both exist. MainView2 is the root itself rather than a child.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardSlider22Binding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout MainView;

  /**
   * Same object as rootView: bind casts the root once and passes it into both slots.
   */
  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageView3;

  private CardSlider22Binding(@NonNull CardView rootView, @NonNull ConstraintLayout MainView,
      @NonNull CardView MainView2, @NonNull ImageView imageView3) {
    this.rootView = rootView;
    this.MainView = MainView;
    this.MainView2 = MainView2;
    this.imageView3 = imageView3;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSlider22Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardSlider22Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only supplies layout params; attachToParent true then calls
    // addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.card_slider22, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSlider22Binding bind(@NonNull View rootView) {
    // id tracks the current lookup so the thrown message names the first missing view; with both
    // children absent, MainView is reported.
    int id;
    missingId: {
      id = R.id.MainView;
      ConstraintLayout MainView = ViewBindings.findChildViewById(rootView, id);
      if (MainView == null) {
        break missingId;
      }

      // This cast sits after the MainView lookup, so a root lacking MainView gets the missing-view
      // error even if it is not a CardView; only once MainView is found does a wrong root type
      // raise a ClassCastException.
      CardView rootView2 = (CardView) rootView;

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      return new CardSlider22Binding((CardView) rootView, MainView, rootView2, imageView3);
    }
    // Only a break reaches this point; getResourceName turns the failing id into a name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
