/*
 * Binds the activity_last_seen_view layout to public final fields for a RecyclerView, a nested
 * ConstraintLayout, two ImageButtons and a TextView. The inflate overloads create the tree and
 * delegate to bind. bind looks up each child under the root, throws on the first missing ID, and
 * otherwise builds the binding whose root doubles as main.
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

public final class ActivityLastSeenViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the same reference as main because bind passes the cast root for
   * both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView collectiom1;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageButton imageButton2;

  @NonNull
  public final ImageButton imageButton3;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView textView15;

  /**
   * Only bind invokes this, and only once every lookup has produced a view.
   */
  private ActivityLastSeenViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView collectiom1, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageButton imageButton2, @NonNull ImageButton imageButton3,
      @NonNull ConstraintLayout main, @NonNull TextView textView15) {
    this.rootView = rootView;
    this.collectiom1 = collectiom1;
    this.constraintLayout = constraintLayout;
    this.imageButton2 = imageButton2;
    this.imageButton3 = imageButton3;
    this.main = main;
    this.textView15 = textView15;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLastSeenViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLastSeenViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout parameters but does not attach the view, so the
    // returned root is always the inflated layout.
    View root = inflater.inflate(R.layout.activity_last_seen_view, parent, false);
    // Calls addView on parent directly, so a null parent together with attachToParent true cannot
    // be used.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLastSeenViewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    // Failure stops at the first absent ID in the order collectiom1, constraintLayout,
    // imageButton2, imageButton3, textView15, so later views are not checked.
    missingId: {
      id = R.id.collectiom1;
      RecyclerView collectiom1 = ViewBindings.findChildViewById(rootView, id);
      if (collectiom1 == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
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

      // The cast comes before the textView15 lookup, so a root of another type fails with
      // ClassCastException even if textView15 is also missing.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      return new ActivityLastSeenViewBinding((ConstraintLayout) rootView, collectiom1,
          constraintLayout, imageButton2, imageButton3, main, textView15);
    }
    // The thrown NullPointerException carries the full resource name of the ID held in id when the
    // block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
