/*
 * Binds the card_plan layout: a CardView root that is also exposed as MainView, a ConstraintLayout
 * named linerView and three TextViews. inflate builds the tree and calls bind. bind takes MainView
 * straight from the root and finds the other four views by ID, throwing with the first missing
 * ID's resource name if any is absent.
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

public final class CardPlanBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView;

  @NonNull
  public final ConstraintLayout linerView;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView29;

  private CardPlanBinding(@NonNull CardView rootView, @NonNull CardView MainView,
      @NonNull ConstraintLayout linerView, @NonNull TextView textView27,
      @NonNull TextView textView28, @NonNull TextView textView29) {
    this.rootView = rootView;
    this.MainView = MainView;
    this.linerView = linerView;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.textView29 = textView29;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params at inflation. The addView below attaches when asked,
    // and it throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.card_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPlanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // MainView is the root view itself, not a searched child, so MainView and rootView refer to
      // the same object. The cast runs first, so a root that is not a CardView throws
      // ClassCastException before any ID is checked.
      CardView MainView = (CardView) rootView;

      id = R.id.linerView;
      // findChildViewById looks only below the root. linerView must be a descendant, and its
      // result is cast to ConstraintLayout.
      ConstraintLayout linerView = ViewBindings.findChildViewById(rootView, id);
      if (linerView == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      // If textView29 is the only view absent, id is left at R.id.textView29 and the message names
      // it after the three earlier lookups succeed.
      id = R.id.textView29;
      TextView textView29 = ViewBindings.findChildViewById(rootView, id);
      if (textView29 == null) {
        break missingId;
      }

      return new CardPlanBinding((CardView) rootView, MainView, linerView, textView27, textView28,
          textView29);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
