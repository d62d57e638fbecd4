/*
 * Binds the fragment_speakers layout, giving typed access to a TabLayout and a ViewPager2 that sit
 * under a ConstraintLayout root. inflate creates the tree without attaching it, optionally adds it
 * to parent, then calls bind. bind looks up the tab strip first and the pager second, and throws
 * on the first one that is absent.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.cyredex.naspeakers.R;

public final class FragmentSpeakersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabsSpeakers;

  @NonNull
  public final ViewPager2 viewpagerSpeakers;

  private FragmentSpeakersBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabsSpeakers, @NonNull ViewPager2 viewpagerSpeakers) {
    this.rootView = rootView;
    this.tabsSpeakers = tabsSpeakers;
    this.viewpagerSpeakers = viewpagerSpeakers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpeakersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpeakersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards means parent only supplies layout
    // params unless attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_speakers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpeakersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tabs_speakers;
      TabLayout tabsSpeakers = ViewBindings.findChildViewById(rootView, id);
      if (tabsSpeakers == null) {
        break missingId;
      }

      // id is overwritten here, so if the pager lookup fails the thrown message names
      // viewpager_speakers rather than tabs_speakers.
      id = R.id.viewpager_speakers;
      ViewPager2 viewpagerSpeakers = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerSpeakers == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new FragmentSpeakersBinding((ConstraintLayout) rootView, tabsSpeakers,
          viewpagerSpeakers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
