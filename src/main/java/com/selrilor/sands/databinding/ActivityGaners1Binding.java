/*
 * Wraps the views of the activity_ganers1 layout as public final fields. inflate builds the layout
 * and forwards its root to bind. bind finds each required child by ID, throws naming the first one
 * that is missing, and passes the found views to the private constructor. main and the private
 * root are one object, exposed through getRoot as a ConstraintLayout.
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

public final class ActivityGaners1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageButton imageButton2;

  @NonNull
  public final ImageButton imageButton3;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final TextView textView15;

  /**
   * Reached only from bind, which has already rejected any null lookup, so none of these arguments
   * is null.
   */
  private ActivityGaners1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageButton imageButton2,
      @NonNull ImageButton imageButton3, @NonNull ConstraintLayout main,
      @NonNull RecyclerView recycleView, @NonNull TextView textView15) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imageButton2 = imageButton2;
    this.imageButton3 = imageButton3;
    this.main = main;
    this.recycleView = recycleView;
    this.textView15 = textView15;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGaners1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaners1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters. Attachment is done by hand below so that
    // the binding's root is the inflated view; with attachToRoot true, inflate would return the
    // parent instead.
    View root = inflater.inflate(R.layout.activity_ganers1, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaners1Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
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

      // Here the root cast sits between lookups. A root that is not a ConstraintLayout therefore
      // throws ClassCastException before recycleView and textView15 are checked, instead of a
      // missing-view error for those two.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.recycleView;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      return new ActivityGaners1Binding((ConstraintLayout) rootView, constraintLayout, imageButton2,
          imageButton3, main, recycleView, textView15);
    }
    // Only reached through a break, with id still holding the lookup that returned null. For
    // example, a layout lacking imageButton3 reports that name even if recycleView is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
