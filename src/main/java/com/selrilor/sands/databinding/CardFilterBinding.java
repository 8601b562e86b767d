/*
 * Holds typed references to the views of the card_filter layout, so callers can reach its buttons,
 * spinners, text views, layouts and range seek bar without looking them up by id. Callers get an
 * instance from one of the inflate methods, which build the view tree and pass it to bind, or from
 * bind on a tree they already have. bind resolves every required id below the root and throws at
 * the first one it cannot find. Otherwise it hands all views to the private constructor, and after
 * that the binding only stores references and does no further work.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

import it.mirko.rangeseekbar.RangeSeekBar;

/**
 * Each public field is final and non-null once an instance exists, because the only constructor is
 * private and bind calls it only after every lookup has succeeded.
 */
public final class CardFilterBinding implements ViewBinding {
  /**
   * The card root of the inflated tree, returned by getRoot; bind passes the same object again as
   * carddddd111.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout btsPlay;

  @NonNull
  public final Button button6;

  /**
   * Not found by a child lookup: bind fills this with the root view itself, so it always refers to
   * the same object as rootView.
   */
  @NonNull
  public final CardView carddddd111;

  @NonNull
  public final ConstraintLayout country;

  @NonNull
  public final ConstraintLayout doubl1e;

  @NonNull
  public final Button downloadBt;

  @NonNull
  public final ConstraintLayout fromYears;

  @NonNull
  public final ConstraintLayout ganner;

  @NonNull
  public final Button loadMore;

  @NonNull
  public final Button loadMore5;

  @NonNull
  public final Button loadMore55;

  @NonNull
  public final Button loadMore555;

  @NonNull
  public final Button loadMore5554;

  @NonNull
  public final Button loadMore55543;

  @NonNull
  public final Button loadMore5555;

  @NonNull
  public final ConstraintLayout movieOr;

  /**
   * RangeSeekBar is a third-party widget, not a platform one, so the view with id rangbar must be
   * of that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final RangeSeekBar rangbar;

  @NonNull
  public final LinearLayout rateSpinners;

  @NonNull
  public final ConstraintLayout sort;

  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinner2;

  @NonNull
  public final Spinner spinner3;

  @NonNull
  public final Spinner spinner4;

  @NonNull
  public final Spinner spinner5;

  /**
   * spinnerRateMin and spinnerRateMax are independent fields, and nothing in this class relates
   * their selections to each other.
   */
  @NonNull
  public final Spinner spinnerRateMax;

  @NonNull
  public final Spinner spinnerRateMin;

  @NonNull
  public final TextView textView53;

  @NonNull
  public final TextView textView54;

  @NonNull
  public final TextView textView55;

  @NonNull
  public final TextView textView555;

  @NonNull
  public final TextView textView5555;

  @NonNull
  public final TextView textView55555;

  @NonNull
  public final TextView textView555554;

  @NonNull
  public final TextView textView5555543;

  @NonNull
  public final TextView textView555555;

  @NonNull
  public final TextView textView56;

  @NonNull
  public final ConstraintLayout toYears;

  /**
   * Arguments are stored as given, in field order. Many of them share a type (nine Buttons, seven
   * Spinners, ten TextViews, eight ConstraintLayouts), so swapping two of the same type in the
   * call from bind would still compile but wire the wrong views.
   */
  private CardFilterBinding(@NonNull CardView rootView, @NonNull ConstraintLayout btsPlay,
      @NonNull Button button6, @NonNull CardView carddddd111, @NonNull ConstraintLayout country,
      @NonNull ConstraintLayout doubl1e, @NonNull Button downloadBt,
      @NonNull ConstraintLayout fromYears, @NonNull ConstraintLayout ganner,
      @NonNull Button loadMore, @NonNull Button loadMore5, @NonNull Button loadMore55,
      @NonNull Button loadMore555, @NonNull Button loadMore5554, @NonNull Button loadMore55543,
      @NonNull Button loadMore5555, @NonNull ConstraintLayout movieOr,
      @NonNull RangeSeekBar rangbar, @NonNull LinearLayout rateSpinners,
      @NonNull ConstraintLayout sort, @NonNull Spinner spinner1, @NonNull Spinner spinner2,
      @NonNull Spinner spinner3, @NonNull Spinner spinner4, @NonNull Spinner spinner5,
      @NonNull Spinner spinnerRateMax, @NonNull Spinner spinnerRateMin,
      @NonNull TextView textView53, @NonNull TextView textView54, @NonNull TextView textView55,
      @NonNull TextView textView555, @NonNull TextView textView5555,
      @NonNull TextView textView55555, @NonNull TextView textView555554,
      @NonNull TextView textView5555543, @NonNull TextView textView555555,
      @NonNull TextView textView56, @NonNull ConstraintLayout toYears) {
    // Kept apart from carddddd111 even though bind passes the same object for both, so getRoot
    // works without that field.
    this.rootView = rootView;
    this.btsPlay = btsPlay;
    this.button6 = button6;
    this.carddddd111 = carddddd111;
    this.country = country;
    this.doubl1e = doubl1e;
    this.downloadBt = downloadBt;
    this.fromYears = fromYears;
    this.ganner = ganner;
    this.loadMore = loadMore;
    this.loadMore5 = loadMore5;
    this.loadMore55 = loadMore55;
    this.loadMore555 = loadMore555;
    this.loadMore5554 = loadMore5554;
    this.loadMore55543 = loadMore55543;
    this.loadMore5555 = loadMore5555;
    this.movieOr = movieOr;
    this.rangbar = rangbar;
    this.rateSpinners = rateSpinners;
    this.sort = sort;
    this.spinner1 = spinner1;
    this.spinner2 = spinner2;
    this.spinner3 = spinner3;
    this.spinner4 = spinner4;
    this.spinner5 = spinner5;
    this.spinnerRateMax = spinnerRateMax;
    this.spinnerRateMin = spinnerRateMin;
    this.textView53 = textView53;
    this.textView54 = textView54;
    this.textView55 = textView55;
    this.textView555 = textView555;
    this.textView5555 = textView5555;
    this.textView55555 = textView55555;
    this.textView555554 = textView555554;
    this.textView5555543 = textView5555543;
    this.textView555555 = textView555555;
    this.textView56 = textView56;
    this.toYears = toYears;
  }

  /**
   * Returns the view that was passed to bind, typed as CardView because bind casts the root before
   * constructing.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes have no parent to build LayoutParams from, so the
   * root gets no LayoutParams from them; use the three-argument form when the eventual parent is
   * known.
   */
  @NonNull
  public static CardFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true needs a non-null parent, because parent.addView is then
   * called on it directly.
   */
  @NonNull
  public static CardFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so a given parent only supplies the root's LayoutParams and
    // inflate returns the card itself. Letting inflate attach would make it return the parent, and
    // bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.card_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing, the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static CardFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before it searches. When a check fails and breaks out of this block, id
    // still holds the id that was not found. The statements after the block run only on that path,
    // because the success path returns from inside.
    missingId: {
      id = R.id.bts_play;
      // findChildViewById searches the descendants of rootView, not rootView itself. Its generic
      // result is cast to the local's type on assignment, so a view with this id but a different
      // class throws ClassCastException instead of breaking out. If an id occurs more than once,
      // the first match the search reaches is bound.
      ConstraintLayout btsPlay = ViewBindings.findChildViewById(rootView, id);
      if (btsPlay == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      // The root itself becomes carddddd111, with no lookup and no null check. A ViewGroup root
      // that is not a CardView throws ClassCastException here, but only after bts_play and button6
      // were found, because those lookups come first.
      CardView carddddd111 = (CardView) rootView;

      id = R.id.country;
      ConstraintLayout country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.doubl1e;
      ConstraintLayout doubl1e = ViewBindings.findChildViewById(rootView, id);
      if (doubl1e == null) {
        break missingId;
      }

      id = R.id.download_bt;
      Button downloadBt = ViewBindings.findChildViewById(rootView, id);
      if (downloadBt == null) {
        break missingId;
      }

      id = R.id.from_years;
      ConstraintLayout fromYears = ViewBindings.findChildViewById(rootView, id);
      if (fromYears == null) {
        break missingId;
      }

      id = R.id.ganner;
      ConstraintLayout ganner = ViewBindings.findChildViewById(rootView, id);
      if (ganner == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so when several views are absent, only the first one in this
      // sequence is named in the exception.
      id = R.id.load_more;
      Button loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.load_more5;
      Button loadMore5 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore5 == null) {
        break missingId;
      }

      id = R.id.load_more55;
      Button loadMore55 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore55 == null) {
        break missingId;
      }

      id = R.id.load_more555;
      Button loadMore555 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore555 == null) {
        break missingId;
      }

      id = R.id.load_more5554;
      Button loadMore5554 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore5554 == null) {
        break missingId;
      }

      id = R.id.load_more55543;
      Button loadMore55543 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore55543 == null) {
        break missingId;
      }

      id = R.id.load_more5555;
      Button loadMore5555 = ViewBindings.findChildViewById(rootView, id);
      if (loadMore5555 == null) {
        break missingId;
      }

      id = R.id.movie_or;
      ConstraintLayout movieOr = ViewBindings.findChildViewById(rootView, id);
      if (movieOr == null) {
        break missingId;
      }

      id = R.id.rangbar;
      RangeSeekBar rangbar = ViewBindings.findChildViewById(rootView, id);
      if (rangbar == null) {
        break missingId;
      }

      id = R.id.rate_spinners;
      LinearLayout rateSpinners = ViewBindings.findChildViewById(rootView, id);
      if (rateSpinners == null) {
        break missingId;
      }

      id = R.id.sort;
      ConstraintLayout sort = ViewBindings.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.spinner1;
      Spinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.spinner2;
      Spinner spinner2 = ViewBindings.findChildViewById(rootView, id);
      if (spinner2 == null) {
        break missingId;
      }

      id = R.id.spinner3;
      Spinner spinner3 = ViewBindings.findChildViewById(rootView, id);
      if (spinner3 == null) {
        break missingId;
      }

      id = R.id.spinner4;
      Spinner spinner4 = ViewBindings.findChildViewById(rootView, id);
      if (spinner4 == null) {
        break missingId;
      }

      id = R.id.spinner5;
      Spinner spinner5 = ViewBindings.findChildViewById(rootView, id);
      if (spinner5 == null) {
        break missingId;
      }

      id = R.id.spinner_rate_max;
      Spinner spinnerRateMax = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRateMax == null) {
        break missingId;
      }

      id = R.id.spinner_rate_min;
      Spinner spinnerRateMin = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRateMin == null) {
        break missingId;
      }

      id = R.id.textView53;
      TextView textView53 = ViewBindings.findChildViewById(rootView, id);
      if (textView53 == null) {
        break missingId;
      }

      id = R.id.textView54;
      TextView textView54 = ViewBindings.findChildViewById(rootView, id);
      if (textView54 == null) {
        break missingId;
      }

      id = R.id.textView55;
      TextView textView55 = ViewBindings.findChildViewById(rootView, id);
      if (textView55 == null) {
        break missingId;
      }

      id = R.id.textView555;
      TextView textView555 = ViewBindings.findChildViewById(rootView, id);
      if (textView555 == null) {
        break missingId;
      }

      id = R.id.textView5555;
      TextView textView5555 = ViewBindings.findChildViewById(rootView, id);
      if (textView5555 == null) {
        break missingId;
      }

      id = R.id.textView55555;
      TextView textView55555 = ViewBindings.findChildViewById(rootView, id);
      if (textView55555 == null) {
        break missingId;
      }

      id = R.id.textView555554;
      TextView textView555554 = ViewBindings.findChildViewById(rootView, id);
      if (textView555554 == null) {
        break missingId;
      }

      id = R.id.textView5555543;
      TextView textView5555543 = ViewBindings.findChildViewById(rootView, id);
      if (textView5555543 == null) {
        break missingId;
      }

      id = R.id.textView555555;
      TextView textView555555 = ViewBindings.findChildViewById(rootView, id);
      if (textView555555 == null) {
        break missingId;
      }

      id = R.id.textView56;
      TextView textView56 = ViewBindings.findChildViewById(rootView, id);
      if (textView56 == null) {
        break missingId;
      }

      id = R.id.to_years;
      ConstraintLayout toYears = ViewBindings.findChildViewById(rootView, id);
      if (toYears == null) {
        break missingId;
      }

      // rootView is cast again rather than reusing carddddd111; both are the same object, which
      // the constructor stores in two fields.
      return new CardFilterBinding((CardView) rootView, btsPlay, button6, carddddd111, country,
          doubl1e, downloadBt, fromYears, ganner, loadMore, loadMore5, loadMore55, loadMore555,
          loadMore5554, loadMore55543, loadMore5555, movieOr, rangbar, rateSpinners, sort, spinner1,
          spinner2, spinner3, spinner4, spinner5, spinnerRateMax, spinnerRateMin, textView53,
          textView54, textView55, textView555, textView5555, textView55555, textView555554,
          textView5555543, textView555555, textView56, toYears);
    }
    // Reached only when a lookup returned null. getResourceName turns the numeric id into its full
    // name. For example, if spinner3 were the first view missing, id would equal R.id.spinner3 and
    // the name would have the form package:id/spinner3.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is this prefix followed by that resource name, so the failing id can be read
    // from the exception itself. The caller gets an unchecked exception and never a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
