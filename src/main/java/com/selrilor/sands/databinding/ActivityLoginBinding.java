/*
 * Gives typed access to the views of the activity_login layout, including a Lottie animation view,
 * text inputs, a CheckBox, buttons and a plain View. The inflate overloads create the tree and
 * pass it to bind. bind resolves twelve children by ID and casts the root, then passes all of them
 * to the private constructor. If any lookup fails, bind throws naming that ID, and no binding is
 * created.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrilor.sands.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object as main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView2;

  @NonNull
  public final Button forgotBt;

  @NonNull
  public final Button googleBt;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final EditText mobileEmail;

  @NonNull
  public final CheckBox termsCheck;

  @NonNull
  public final LinearLayout termsRow;

  @NonNull
  public final TextView termsText;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView5;

  /**
   * Typed as a plain View, so an element of any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final Button vorodBt;

  /**
   * Called only from bind, in the same order as the fields, once every view has been found.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView2, @NonNull Button forgotBt,
      @NonNull Button googleBt, @NonNull ImageView imageView, @NonNull ConstraintLayout main,
      @NonNull EditText mobileEmail, @NonNull CheckBox termsCheck, @NonNull LinearLayout termsRow,
      @NonNull TextView termsText, @NonNull TextView textView, @NonNull TextView textView5,
      @NonNull View view1, @NonNull Button vorodBt) {
    this.rootView = rootView;
    this.animationView2 = animationView2;
    this.forgotBt = forgotBt;
    this.googleBt = googleBt;
    this.imageView = imageView;
    this.main = main;
    this.mobileEmail = mobileEmail;
    this.termsCheck = termsCheck;
    this.termsRow = termsRow;
    this.termsText = termsText;
    this.textView = textView;
    this.textView5 = textView5;
    this.view1 = view1;
    this.vorodBt = vorodBt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout_ attributes on the root element are not turned into
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the login root itself. The parent, when non-null,
    // supplies only layout parameters.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // The parent must not be null whenever attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    // Twelve lookups run in field order, and the first null one ends the block. For example, a
    // layout lacking terms_check and vorod_bt reports only terms_check.
    missingId: {
      id = R.id.animation_view2;
      // If the element with this ID is not a LottieAnimationView, this generic assignment throws
      // ClassCastException instead of the missing-view error.
      LottieAnimationView animationView2 = ViewBindings.findChildViewById(rootView, id);
      if (animationView2 == null) {
        break missingId;
      }

      id = R.id.forgot_bt;
      Button forgotBt = ViewBindings.findChildViewById(rootView, id);
      if (forgotBt == null) {
        break missingId;
      }

      id = R.id.google_bt;
      Button googleBt = ViewBindings.findChildViewById(rootView, id);
      if (googleBt == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Cast between lookups: a root of another type throws ClassCastException before mobile_email
      // and the remaining IDs are checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.mobile_email;
      EditText mobileEmail = ViewBindings.findChildViewById(rootView, id);
      if (mobileEmail == null) {
        break missingId;
      }

      id = R.id.terms_check;
      CheckBox termsCheck = ViewBindings.findChildViewById(rootView, id);
      if (termsCheck == null) {
        break missingId;
      }

      id = R.id.terms_row;
      LinearLayout termsRow = ViewBindings.findChildViewById(rootView, id);
      if (termsRow == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.view1;
      // Any view class matches here, so this check only confirms that the ID exists somewhere
      // under the root.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.vorod_bt;
      Button vorodBt = ViewBindings.findChildViewById(rootView, id);
      if (vorodBt == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, animationView2, forgotBt,
          googleBt, imageView, main, mobileEmail, termsCheck, termsRow, termsText, textView,
          textView5, view1, vorodBt);
    }
    // id still holds the failing lookup, so the message gives its full resource name, ending in
    // id/ and the element's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
