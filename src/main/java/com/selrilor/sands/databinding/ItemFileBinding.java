/*
 * Binds item_file by looking up sixteen required children under its CardView root. Both inflate
 * overloads inflate without attaching, attach afterwards if asked, and then call bind. bind
 * resolves the ids in a fixed order and either builds the instance or throws, naming the first
 * missing id. The root cast requires item_file's root element to be a CardView.
 */
package com.selrilor.sands.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrilor.sands.R;

/**
 * Binding for R.layout.item_file, one row of the downloads tab. Every field is non-null once bind
 * returns, because any missing child aborts with an exception.
 */
public final class ItemFileBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. It also carries the row's layout params.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public field below is the child with the matching id: shearButton is R.id.shear_button,
   * fileName is R.id.file_name, and imageView21 is R.id.imageView21.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView contentMovie;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ImageView imageView21;

  @NonNull
  public final Button pauseButton;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final Button resumeButton;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final Button shearButton;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView status;

  @NonNull
  public final Button subtitleButton;

  /**
   * Private, so bind is the only way to get an instance, and every field then holds a view found
   * in the layout.
   */
  private ItemFileBinding(@NonNull CardView rootView, @NonNull Button cancelButton,
      @NonNull TextView contentMovie, @NonNull Button deleteButton, @NonNull Button downloadButton,
      @NonNull TextView fileName, @NonNull ImageView imageView21, @NonNull Button pauseButton,
      @NonNull Button playButton, @NonNull ProgressBar progressBar, @NonNull TextView progressText,
      @NonNull Button resumeButton, @NonNull Button retryButton, @NonNull Button shearButton,
      @NonNull TextView size, @NonNull TextView status, @NonNull Button subtitleButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.contentMovie = contentMovie;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.fileName = fileName;
    this.imageView21 = imageView21;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.resumeButton = resumeButton;
    this.retryButton = retryButton;
    this.shearButton = shearButton;
    this.size = size;
    this.status = status;
    this.subtitleButton = subtitleButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes get no params, so a caller adding it to a
    // list must set them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true it must be non-null.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that failed.
      id = R.id.cancel_button;
      // findChildViewById searches the children of rootView, so an id set on the root itself is
      // never matched.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.content_movie;
      TextView contentMovie = ViewBindings.findChildViewById(rootView, id);
      if (contentMovie == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.imageView21;
      ImageView imageView21 = ViewBindings.findChildViewById(rootView, id);
      if (imageView21 == null) {
        break missingId;
      }

      id = R.id.pause_button;
      Button pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.resume_button;
      Button resumeButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.shear_button;
      Button shearButton = ViewBindings.findChildViewById(rootView, id);
      if (shearButton == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subtitle_button;
      Button subtitleButton = ViewBindings.findChildViewById(rootView, id);
      if (subtitleButton == null) {
        break missingId;
      }

      // The CardView cast happens only after all sixteen lookups succeed. A root of another type
      // throws ClassCastException here, not the missing-view error.
      return new ItemFileBinding((CardView) rootView, cancelButton, contentMovie, deleteButton,
          downloadButton, fileName, imageView21, pauseButton, playButton, progressBar,
          progressText, resumeButton, retryButton, shearButton, size, status, subtitleButton);
    }
    // getResourceName gives the full package:type/name form, so the message names the exact id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
