/*
 * Binds the card_slider layout, a CardView root holding a ConstraintLayout and an ImageView, into
 * a holder of typed fields. inflate builds the tree and hands it to bind, which resolves MainView
 * and then imageView3 and throws when either is absent. The root appears twice, as rootView and as
 * MainView2.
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

public final class CardSliderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout MainView;

  /**
   * Not a child view: bind supplies the same cast root that rootView holds.
   */
  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ImageView imageView3;

  private CardSliderBinding(@NonNull CardView rootView, @NonNull ConstraintLayout MainView,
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
  public static CardSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching is left to the flag, and a
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.card_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSliderBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it still names the view that was
    // missing; MainView is checked first, so it wins when both are absent.
    int id;
    missingId: {
      id = R.id.MainView;
      ConstraintLayout MainView = ViewBindings.findChildViewById(rootView, id);
      if (MainView == null) {
        break missingId;
      }

      // Cast only after MainView is found, so a wrong root type without MainView is reported as a
      // missing view rather than a ClassCastException.
      CardView rootView2 = (CardView) rootView;

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      return new CardSliderBinding((CardView) rootView, MainView, rootView2, imageView3);
    }
    // Reached only when a lookup broke out of the block; the resource name of the failing id goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
