/*
 * Holds typed references to the views of the card_subtitles layout, whose root is a CardView. The
 * inflate overloads create the view tree and hand it to bind. bind looks up twenty-one child views
 * by id in a fixed order and, if all are present, passes them with the root to the private
 * constructor. The first id it cannot find ends the lookups and raises a NullPointerException
 * naming that id. An instance keeps nothing but those final view references, read through its
 * fields and getRoot.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

/**
 * Only bind can create instances, because the constructor is private; every field is final and set
 * once there.
 */
public final class CardSubtitlesBinding implements ViewBinding {
  /**
   * This is the view getRoot returns. It is the same object as carddddd111, since bind passes the
   * root cast to CardView for both.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Not looked up by id: bind takes it from the root view itself, so changing it changes the root
   * card.
   */
  @NonNull
  public final CardView carddddd111;

  /**
   * The six colorN layouts are looked up in order from color1 to color6, and a missing one stops
   * bind at that id.
   */
  @NonNull
  public final ConstraintLayout color1;

  @NonNull
  public final ConstraintLayout color2;

  @NonNull
  public final ConstraintLayout color3;

  @NonNull
  public final ConstraintLayout color4;

  @NonNull
  public final ConstraintLayout color5;

  @NonNull
  public final ConstraintLayout color6;

  @NonNull
  public final LinearLayout colorsss;

  @NonNull
  public final ImageButton dilayHighter;

  @NonNull
  public final TextView dilayLabel;

  @NonNull
  public final ImageButton dilayLower;

  @NonNull
  public final ImageButton imageButton18;

  @NonNull
  public final ImageButton imageButton19;

  @NonNull
  public final ConstraintLayout saveBt;

  /**
   * Like every other field, seekBar and seekBar3 are required; bind never returns with either one
   * absent.
   */
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SeekBar seekBar3;

  @NonNull
  public final TextView textView32;

  @NonNull
  public final TextView textView33;

  @NonNull
  public final TextView textView34;

  @NonNull
  public final TextView textView35;

  @NonNull
  public final TextView textView36;

  @NonNull
  public final TextView titleDelay;

  /**
   * Takes views that are already resolved and non-null, and does no lookups or checks of its own.
   */
  private CardSubtitlesBinding(@NonNull CardView rootView, @NonNull CardView carddddd111,
      @NonNull ConstraintLayout color1, @NonNull ConstraintLayout color2,
      @NonNull ConstraintLayout color3, @NonNull ConstraintLayout color4,
      @NonNull ConstraintLayout color5, @NonNull ConstraintLayout color6,
      @NonNull LinearLayout colorsss, @NonNull ImageButton dilayHighter,
      @NonNull TextView dilayLabel, @NonNull ImageButton dilayLower,
      @NonNull ImageButton imageButton18, @NonNull ImageButton imageButton19,
      @NonNull ConstraintLayout saveBt, @NonNull SeekBar seekBar, @NonNull SeekBar seekBar3,
      @NonNull TextView textView32, @NonNull TextView textView33, @NonNull TextView textView34,
      @NonNull TextView textView35, @NonNull TextView textView36, @NonNull TextView titleDelay) {
    this.rootView = rootView;
    this.carddddd111 = carddddd111;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.color6 = color6;
    this.colorsss = colorsss;
    this.dilayHighter = dilayHighter;
    this.dilayLabel = dilayLabel;
    this.dilayLower = dilayLower;
    this.imageButton18 = imageButton18;
    this.imageButton19 = imageButton19;
    this.saveBt = saveBt;
    this.seekBar = seekBar;
    this.seekBar3 = seekBar3;
    this.textView32 = textView32;
    this.textView33 = textView33;
    this.textView34 = textView34;
    this.textView35 = textView35;
    this.textView36 = textView36;
    this.titleDelay = titleDelay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the root passed to the constructor: the view that inflate created, or the one given
    // to bind.
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). The layout is inflated with no parent, so the root
   * gets no layout params from a container and is attached nowhere.
   */
  @NonNull
  public static CardSubtitlesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent lets the inflater build the root's layout params without attaching it. If
   * attachToParent is true, the root is added with addView, so parent must then be non-null or
   * addView throws a NullPointerException.
   */
  @NonNull
  public static CardSubtitlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps attachment under this method's control. With true, the inflater
    // would return the parent instead of the card, and the CardView cast in bind would fail.
    View root = inflater.inflate(R.layout.card_subtitles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child id throws only once the root is already
    // inside parent.
    return bind(root);
  }

  /**
   * rootView must be a CardView, or the cast below throws ClassCastException before any id is
   * checked.
   */
  @NonNull
  public static CardSubtitlesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // This cast happens before the first lookup, and its value becomes carddddd111.
      CardView carddddd111 = (CardView) rootView;

      // Each step stores the id before the lookup, so after a null result and the break, id still
      // points at the view that was not found.
      id = R.id.color1;
      ConstraintLayout color1 = ViewBindings.findChildViewById(rootView, id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color2;
      ConstraintLayout color2 = ViewBindings.findChildViewById(rootView, id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color3;
      ConstraintLayout color3 = ViewBindings.findChildViewById(rootView, id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color4;
      ConstraintLayout color4 = ViewBindings.findChildViewById(rootView, id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.color5;
      ConstraintLayout color5 = ViewBindings.findChildViewById(rootView, id);
      if (color5 == null) {
        break missingId;
      }

      id = R.id.color6;
      ConstraintLayout color6 = ViewBindings.findChildViewById(rootView, id);
      if (color6 == null) {
        break missingId;
      }

      id = R.id.colorsss;
      LinearLayout colorsss = ViewBindings.findChildViewById(rootView, id);
      if (colorsss == null) {
        break missingId;
      }

      id = R.id.dilay_highter;
      ImageButton dilayHighter = ViewBindings.findChildViewById(rootView, id);
      if (dilayHighter == null) {
        break missingId;
      }

      id = R.id.dilay_label;
      TextView dilayLabel = ViewBindings.findChildViewById(rootView, id);
      if (dilayLabel == null) {
        break missingId;
      }

      id = R.id.dilay_lower;
      ImageButton dilayLower = ViewBindings.findChildViewById(rootView, id);
      if (dilayLower == null) {
        break missingId;
      }

      id = R.id.imageButton18;
      ImageButton imageButton18 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton18 == null) {
        break missingId;
      }

      id = R.id.imageButton19;
      ImageButton imageButton19 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton19 == null) {
        break missingId;
      }

      // For example, if every view up to imageButton19 is found but save_bt is not, id still holds
      // save_bt after the break, and the exception message names it.
      id = R.id.save_bt;
      ConstraintLayout saveBt = ViewBindings.findChildViewById(rootView, id);
      if (saveBt == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBar3;
      SeekBar seekBar3 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar3 == null) {
        break missingId;
      }

      id = R.id.textView32;
      TextView textView32 = ViewBindings.findChildViewById(rootView, id);
      if (textView32 == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      id = R.id.textView34;
      TextView textView34 = ViewBindings.findChildViewById(rootView, id);
      if (textView34 == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.textView36;
      TextView textView36 = ViewBindings.findChildViewById(rootView, id);
      if (textView36 == null) {
        break missingId;
      }

      id = R.id.title_delay;
      TextView titleDelay = ViewBindings.findChildViewById(rootView, id);
      if (titleDelay == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. The root is cast again for the
      // private root field.
      return new CardSubtitlesBinding((CardView) rootView, carddddd111, color1, color2, color3,
          color4, color5, color6, colorsss, dilayHighter, dilayLabel, dilayLower, imageButton18,
          imageButton19, saveBt, seekBar, seekBar3, textView32, textView33, textView34, textView35,
          textView36, titleDelay);
    }
    // getResourceName gives the full package:type/entry name of id, and that name is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
