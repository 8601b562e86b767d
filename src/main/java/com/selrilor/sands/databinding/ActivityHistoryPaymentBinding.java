/*
 * Gives typed access to the views of the activity_history_payment layout. A caller either goes
 * through an inflate overload, which ends in bind, or binds an existing root. bind resolves six
 * children by ID and casts the root, and construction happens only if all of these succeed, so
 * every public field is non-null afterwards.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class ActivityHistoryPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView collection;

  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final ImageButton imageButton2;

  @NonNull
  public final ImageButton imageButton3;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final ConstraintLayout top;

  /**
   * Private so that instances come only from bind, which supplies a verified view for each
   * parameter.
   */
  private ActivityHistoryPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView collection, @NonNull TextView emptyLabel,
      @NonNull ImageButton imageButton2, @NonNull ImageButton imageButton3,
      @NonNull ConstraintLayout main, @NonNull TextView textView15,
      @NonNull ConstraintLayout top) {
    this.rootView = rootView;
    this.collection = collection;
    this.emptyLabel = emptyLabel;
    this.imageButton2 = imageButton2;
    this.imageButton3 = imageButton3;
    this.main = main;
    this.textView15 = textView15;
    this.top = top;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the inflated layout and not the parent. The
    // parent still supplies layout parameters when it is non-null.
    View root = inflater.inflate(R.layout.activity_history_payment, parent, false);
    // parent must be non-null on this path, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryPaymentBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.collection;
      RecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.empty_label;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      id = R.id.imageButton2;
      ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton2 == null) {
        break missingId;
      }

      id = R.id.imageButton3;
      ImageButton imageButton3 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton3 == null) {
        break missingId;
      }

      // The root itself becomes main. The lookups cannot return it, because they only search its
      // descendants.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.top;
      // top is a ConstraintLayout nested inside the root and distinct from main, which is the root
      // itself.
      ConstraintLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityHistoryPaymentBinding((ConstraintLayout) rootView, collection, emptyLabel,
          imageButton2, imageButton3, main, textView15, top);
    }
    // The reported name matches the first lookup in source order that failed; for example, a
    // missing collection wins over a missing top.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
