/*
 * Binds the coustom_comment layout, a FrameLayout root that must contain a CardView with id
 * dialog_card. inflate creates the tree. bind then returns a binding over the root and that card,
 * or throws a NullPointerException naming the missing id.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CoustomCommentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id under the root, unlike the root FrameLayout, which bind takes directly.
   */
  @NonNull
  public final CardView dialogCard;

  private CoustomCommentBinding(@NonNull FrameLayout rootView, @NonNull CardView dialogCard) {
    this.rootView = rootView;
    this.dialogCard = dialogCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoustomCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoustomCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.coustom_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoustomCommentBinding bind(@NonNull View rootView) {
    // Only dialog_card is looked up, so after a break id can only hold that one id.
    int id;
    missingId: {
      id = R.id.dialog_card;
      CardView dialogCard = ViewBindings.findChildViewById(rootView, id);
      if (dialogCard == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after the card is found. A root of another type that
      // contains the card fails here with ClassCastException.
      return new CoustomCommentBinding((FrameLayout) rootView, dialogCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
