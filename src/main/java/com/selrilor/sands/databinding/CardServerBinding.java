/*
 * Binds the card_server layout: a CardView root holding a progress bar, a switch and two text
 * views. inflate builds the tree and forwards it to bind, which looks up each child by id in a
 * fixed order. The holder is built only once all four are found, so every public field is non-null
 * for its whole life.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class CardServerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView MainView2;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final Switch switchServer;

  @NonNull
  public final TextView testResult;

  @NonNull
  public final TextView titleServer;

  private CardServerBinding(@NonNull CardView rootView, @NonNull CardView MainView2,
      @NonNull ProgressBar progressBar2, @NonNull Switch switchServer,
      @NonNull TextView testResult, @NonNull TextView titleServer) {
    this.rootView = rootView;
    this.MainView2 = MainView2;
    this.progressBar2 = progressBar2;
    this.switchServer = switchServer;
    this.testResult = testResult;
    this.titleServer = titleServer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets the parent supply layout params; the caller's flag then decides
    // whether addView runs, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.card_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardServerBinding bind(@NonNull View rootView) {
    // A root that is not a CardView fails here with a ClassCastException before any child is
    // looked up.
    CardView rootView2 = (CardView) rootView;

    // id always holds the id most recently requested, so when a lookup returns null and breaks out
    // of the labelled block, the message below names exactly that view. With both progressBar2 and
    // title_server absent, only progressBar2 is reported, because it is checked first.
    int id;
    missingId: {
      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.switch_server;
      Switch switchServer = ViewBindings.findChildViewById(rootView, id);
      if (switchServer == null) {
        break missingId;
      }

      id = R.id.test_result;
      TextView testResult = ViewBindings.findChildViewById(rootView, id);
      if (testResult == null) {
        break missingId;
      }

      id = R.id.title_server;
      TextView titleServer = ViewBindings.findChildViewById(rootView, id);
      if (titleServer == null) {
        break missingId;
      }

      return new CardServerBinding((CardView) rootView, rootView2, progressBar2, switchServer,
          testResult, titleServer);
    }
    // Reached only through a break, since the block otherwise ends in return; getResourceName
    // turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
