/*
 * Wraps the card_qulity layout, a CardView root holding one TextView, so callers reach its views
 * through fields instead of repeated lookups. Either inflate overload builds the view tree and
 * hands it to bind, which resolves the child once and returns an immutable holder.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardQulityBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView2;

  @NonNull
  public final TextView textView11;

  private CardQulityBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull TextView textView11) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardQulityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardQulityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params while the caller's
    // flag alone decides whether addView runs; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.card_qulity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardQulityBinding bind(@NonNull View rootView) {
    // The root must itself be a CardView; any other root type fails this cast with a
    // ClassCastException before the child lookup runs.
    CardView rootView2 = (CardView) rootView;

    // If textView11 is absent, bind throws a NullPointerException naming the resource, so a layout
    // edit that drops the view fails here rather than on first use.
    int id = R.id.textView11;
    TextView textView11 = ViewBindings.findChildViewById(rootView, id);
    if (textView11 == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CardQulityBinding((CardView) rootView, rootView2, textView11);
  }
}
