/*
 * Exposes the views of the activity_list_servers layout as public final fields. inflate creates
 * the layout and hands it to bind. bind locates five children by ID plus the root, and either
 * throws for the first ID it cannot find or constructs the binding. getRoot and main return the
 * same ConstraintLayout.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

public final class ActivityListServersBinding implements ViewBinding {
  /**
   * The inflated root, shared with main and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addBtt;

  @NonNull
  public final ImageButton closeBttt;

  @NonNull
  public final RecyclerView collectionview1;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Button serversList;

  @NonNull
  public final TextView textView21;

  /**
   * Stores the views found by bind; no argument is null because bind breaks out on any failed
   * lookup.
   */
  private ActivityListServersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addBtt, @NonNull ImageButton closeBttt,
      @NonNull RecyclerView collectionview1, @NonNull ConstraintLayout main,
      @NonNull Button serversList, @NonNull TextView textView21) {
    this.rootView = rootView;
    this.addBtt = addBtt;
    this.closeBttt = closeBttt;
    this.collectionview1 = collectionview1;
    this.main = main;
    this.serversList = serversList;
    this.textView21 = textView21;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListServersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout parameters fit it; the view is attached below, and only
    // on request.
    View root = inflater.inflate(R.layout.activity_list_servers, parent, false);
    // A null parent with attachToParent true fails at addView, so callers that attach must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListServersBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    // Each step first records the ID in id, so a break leaves id naming the view that failed; with
    // add_btt present but close_bttt absent, close_bttt is reported.
    missingId: {
      id = R.id.add_btt;
      ImageButton addBtt = ViewBindings.findChildViewById(rootView, id);
      if (addBtt == null) {
        break missingId;
      }

      id = R.id.close_bttt;
      ImageButton closeBttt = ViewBindings.findChildViewById(rootView, id);
      if (closeBttt == null) {
        break missingId;
      }

      id = R.id.collectionview1;
      RecyclerView collectionview1 = ViewBindings.findChildViewById(rootView, id);
      if (collectionview1 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, before servers_list
      // and textView21 are checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.servers_list;
      // The result is assigned to a Button. A view with this ID of an unrelated type fails with
      // ClassCastException at this assignment rather than being reported as missing.
      Button serversList = ViewBindings.findChildViewById(rootView, id);
      if (serversList == null) {
        break missingId;
      }

      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      return new ActivityListServersBinding((ConstraintLayout) rootView, addBtt, closeBttt,
          collectionview1, main, serversList, textView21);
    }
    // Turns the numeric ID into its full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
