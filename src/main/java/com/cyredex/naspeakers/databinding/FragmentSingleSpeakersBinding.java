/*
 * Binds the fragment_single_speakers layout, exposing a ProgressBar and a RecyclerView found under
 * a ConstraintLayout root. Callers either inflate a fresh tree or pass an existing root to bind.
 * Both paths end in bind, which resolves the two children in a fixed order and stops at the first
 * one that is missing.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyredex.naspeakers.R;

public final class FragmentSingleSpeakersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewSs;

  private FragmentSingleSpeakersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewSs) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerViewSs = recyclerViewSs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSingleSpeakersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSingleSpeakersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_single_speakers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSingleSpeakersBinding bind(@NonNull View rootView) {
    // Holds whichever id was being looked up when the labeled block is left by break, and that is
    // the id the error message reports.
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Checked only after progress_bar was found, so if both views were absent the message would
      // name progress_bar, not recycler_view_ss.
      id = R.id.recycler_view_ss;
      RecyclerView recyclerViewSs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSs == null) {
        break missingId;
      }

      return new FragmentSingleSpeakersBinding((ConstraintLayout) rootView, progressBar,
          recyclerViewSs);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
