/*
 * Binds the card_ses layout: a CardView root holding a ConstraintLayout and a TextView. inflate
 * creates the tree and passes it to bind, which checks backview and then textView11 and builds the
 * holder only when both exist; otherwise it throws, naming the first view it could not find.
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

import com.selrilor.sands.R;

public final class CardSesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ConstraintLayout backview;

  @NonNull
  public final TextView textView11;

  private CardSesBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ConstraintLayout backview, @NonNull TextView textView11) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.backview = backview;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardSesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; a true attachToParent
    // then calls addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.card_ses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSesBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type fails with a ClassCastException
    // even when both children are present.
    CardView rootView2 = (CardView) rootView;

    // id tracks the lookup in progress; if backview and textView11 are both missing, the error
    // names backview, because it is looked up first.
    int id;
    missingId: {
      id = R.id.backview;
      ConstraintLayout backview = ViewBindings.findChildViewById(rootView, id);
      if (backview == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      return new CardSesBinding((CardView) rootView, rootView2, backview, textView11);
    }
    // Only a break gets here; getResourceName turns the failing id into a readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
