/*
 * Wraps the card_support layout: a CardView root with two ConstraintLayouts and four TextViews
 * that bind finds by id. inflate builds the tree and passes it to bind. bind checks adminnn,
 * sender, textView445, textView447, textView45 and textView47 in that order. It returns a binding
 * over those views and the root, or throws a NullPointerException naming the first view it cannot
 * find.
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

/**
 * Only bind creates instances, and the fields never change after construction.
 */
public final class CardSupportBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout adminnn;

  @NonNull
  public final ConstraintLayout sender;

  @NonNull
  public final TextView textView445;

  @NonNull
  public final TextView textView447;

  @NonNull
  public final TextView textView45;

  @NonNull
  public final TextView textView47;

  /**
   * Receives views that bind has already checked for null, and only stores them.
   */
  private CardSupportBinding(@NonNull CardView rootView, @NonNull ConstraintLayout adminnn,
      @NonNull ConstraintLayout sender, @NonNull TextView textView445,
      @NonNull TextView textView447, @NonNull TextView textView45, @NonNull TextView textView47) {
    this.rootView = rootView;
    this.adminnn = adminnn;
    this.sender = sender;
    this.textView445 = textView445;
    this.textView447 = textView447;
    this.textView45 = textView45;
    this.textView47 = textView47;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, a given parent still lets the inflater size the root for it. With
   * true, the root is added through parent.addView, so parent must not be null.
   */
  @NonNull
  public static CardSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to CardView only after all six lookups succeed. A non-CardView root that has
   * every id therefore fails at the constructor call with ClassCastException.
   */
  @NonNull
  public static CardSupportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adminnn;
      ConstraintLayout adminnn = ViewBindings.findChildViewById(rootView, id);
      if (adminnn == null) {
        break missingId;
      }

      id = R.id.sender;
      ConstraintLayout sender = ViewBindings.findChildViewById(rootView, id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.textView445;
      TextView textView445 = ViewBindings.findChildViewById(rootView, id);
      if (textView445 == null) {
        break missingId;
      }

      id = R.id.textView447;
      TextView textView447 = ViewBindings.findChildViewById(rootView, id);
      if (textView447 == null) {
        break missingId;
      }

      id = R.id.textView45;
      TextView textView45 = ViewBindings.findChildViewById(rootView, id);
      if (textView45 == null) {
        break missingId;
      }

      id = R.id.textView47;
      TextView textView47 = ViewBindings.findChildViewById(rootView, id);
      if (textView47 == null) {
        break missingId;
      }

      return new CardSupportBinding((CardView) rootView, adminnn, sender, textView445, textView447,
          textView45, textView47);
    }
    // Reached only through a break. id then holds the last id tried, which is the missing one: for
    // example textView45 when the first four were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
