/*
 * Binds the card_gift layout: a CardView root, exposed again as carddddd111, with a Lottie
 * animation view, a button and two text views found below it. inflate builds the tree and passes
 * it to bind, which returns a binding only when all four child ids resolve.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrilor.sands.R;

public final class CardGiftBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * LottieAnimationView comes from the Lottie library, so the view with id animation_view must be
   * that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final CardView carddddd111;

  @NonNull
  public final Button downloadBt;

  @NonNull
  public final TextView textView57;

  @NonNull
  public final TextView textView58;

  private CardGiftBinding(@NonNull CardView rootView, @NonNull LottieAnimationView animationView,
      @NonNull CardView carddddd111, @NonNull Button downloadBt, @NonNull TextView textView57,
      @NonNull TextView textView58) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.carddddd111 = carddddd111;
    this.downloadBt = downloadBt;
    this.textView57 = textView57;
    this.textView58 = textView58;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies the root's LayoutParams; attaching is done by the explicit
    // addView, and attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.card_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardGiftBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // This cast sits after the animation_view lookup. A ViewGroup root that is not a CardView
      // and lacks that child reports the missing id, not a cast error.
      CardView carddddd111 = (CardView) rootView;

      id = R.id.download_bt;
      Button downloadBt = ViewBindings.findChildViewById(rootView, id);
      if (downloadBt == null) {
        break missingId;
      }

      id = R.id.textView57;
      TextView textView57 = ViewBindings.findChildViewById(rootView, id);
      if (textView57 == null) {
        break missingId;
      }

      id = R.id.textView58;
      TextView textView58 = ViewBindings.findChildViewById(rootView, id);
      if (textView58 == null) {
        break missingId;
      }

      return new CardGiftBinding((CardView) rootView, animationView, carddddd111, downloadBt,
          textView57, textView58);
    }
    // Example: with animation_view present and download_bt absent, id is R.id.download_bt when the
    // block is left, so the message ends with a name of the form package:id/download_bt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
