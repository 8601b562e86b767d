/*
 * Binds the activity_not_list_view layout to fields for an ImageButton, a RecyclerView, a TextView
 * and the root. inflate creates the layout and calls bind. bind finds the three children by ID,
 * throws on the first missing one, and otherwise builds the binding with the root also serving as
 * main.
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

public final class ActivityNotListViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBt;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView tableview1;

  @NonNull
  public final TextView title9;

  /**
   * Only bind calls this, with non-null views it has already found.
   */
  private ActivityNotListViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBt, @NonNull ConstraintLayout main,
      @NonNull RecyclerView tableview1, @NonNull TextView title9) {
    this.rootView = rootView;
    this.backBt = backBt;
    this.main = main;
    this.tableview1 = tableview1;
    this.title9 = title9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned root as the layout itself, while the
    // parent still shapes its layout parameters.
    View root = inflater.inflate(R.layout.activity_not_list_view, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotListViewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    // Lookup order is back_bt, then tableview1, then title9, and the first one absent is the only
    // one reported.
    missingId: {
      id = R.id.back_bt;
      ImageButton backBt = ViewBindings.findChildViewById(rootView, id);
      if (backBt == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after back_bt is
      // found but before tableview1 and title9 are checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tableview1;
      RecyclerView tableview1 = ViewBindings.findChildViewById(rootView, id);
      if (tableview1 == null) {
        break missingId;
      }

      id = R.id.title9;
      TextView title9 = ViewBindings.findChildViewById(rootView, id);
      if (title9 == null) {
        break missingId;
      }

      return new ActivityNotListViewBinding((ConstraintLayout) rootView, backBt, main, tableview1,
          title9);
    }
    // Reached only through a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
