/*
 * Binds the dialog_terms layout, a LinearLayout root holding two Buttons and a ScrollView. inflate
 * builds the tree and passes it to bind, which looks up terms_accept, terms_close and terms_scroll
 * in that order. bind returns a binding over them, or throws a NullPointerException whose message
 * names the first missing id.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class DialogTermsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button termsAccept;

  @NonNull
  public final Button termsClose;

  @NonNull
  public final ScrollView termsScroll;

  /**
   * Stores the root and three views that bind has already found to be non-null.
   */
  private DialogTermsBinding(@NonNull LinearLayout rootView, @NonNull Button termsAccept,
      @NonNull Button termsClose, @NonNull ScrollView termsScroll) {
    this.rootView = rootView;
    this.termsAccept = termsAccept;
    this.termsClose = termsClose;
    this.termsScroll = termsScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since the root is then added with
   * addView.
   */
  @NonNull
  public static DialogTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTermsBinding bind(@NonNull View rootView) {
    // id holds the id of the lookup in progress, so after a break it names the view that was not
    // found: for example terms_close when only terms_accept exists.
    int id;
    missingId: {
      id = R.id.terms_accept;
      Button termsAccept = ViewBindings.findChildViewById(rootView, id);
      if (termsAccept == null) {
        break missingId;
      }

      id = R.id.terms_close;
      Button termsClose = ViewBindings.findChildViewById(rootView, id);
      if (termsClose == null) {
        break missingId;
      }

      id = R.id.terms_scroll;
      ScrollView termsScroll = ViewBindings.findChildViewById(rootView, id);
      if (termsScroll == null) {
        break missingId;
      }

      // The LinearLayout cast is applied only once all three views exist; any other root type then
      // throws ClassCastException.
      return new DialogTermsBinding((LinearLayout) rootView, termsAccept, termsClose, termsScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
