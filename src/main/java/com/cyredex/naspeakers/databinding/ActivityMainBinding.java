/*
 * Gives typed access to the main screen's views: a player control, a headset image, a fragment
 * host, a bottom navigation bar, and a now-playing card with its close button and name text. Both
 * inflate overloads build the view tree and hand it to bind. bind finds each required child by id
 * and creates an instance only when all seven are present; otherwise it throws, naming the first
 * absent id. After construction the public fields never change, so callers attach getRoot() and
 * then use the fields directly.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.cyredex.naspeakers.R;

/**
 * The constructor is private and called only from bind after every lookup has succeeded, so no
 * field of an instance can be null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * This is the outermost view that was passed to bind. It is reached from outside only through
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LegacyPlayerControlView exoController;

  @NonNull
  public final ImageView headsetImage;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final MaterialCardView nowPlayingCard;

  @NonNull
  public final ImageView nowPlayingCloseButton;

  @NonNull
  public final TextView nowPlayingNameText;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull LegacyPlayerControlView exoController, @NonNull ImageView headsetImage,
      @NonNull FragmentContainerView navHostFragment, @NonNull BottomNavigationView navView,
      @NonNull MaterialCardView nowPlayingCard, @NonNull ImageView nowPlayingCloseButton,
      @NonNull TextView nowPlayingNameText) {
    this.rootView = rootView;
    this.exoController = exoController;
    this.headsetImage = headsetImage;
    this.navHostFragment = navHostFragment;
    this.navView = navView;
    this.nowPlayingCard = nowPlayingCard;
    this.nowPlayingCloseButton = nowPlayingCloseButton;
    this.nowPlayingNameText = nowPlayingNameText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This overload passes a null parent. The inflater then has no parent from which to build layout
   * params, so the layout root's own layout attributes are not applied until the caller adds the
   * view somewhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because attaching through the inflater would return the
    // parent rather than the layout root. Attaching by hand below keeps bind working on the
    // layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      id = R.id.exo_controller;
      LegacyPlayerControlView exoController = ViewBindings.findChildViewById(rootView, id);
      if (exoController == null) {
        break missingId;
      }

      id = R.id.headset_image;
      ImageView headsetImage = ViewBindings.findChildViewById(rootView, id);
      if (headsetImage == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.now_playing_card;
      MaterialCardView nowPlayingCard = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingCard == null) {
        break missingId;
      }

      id = R.id.now_playing_close_button;
      ImageView nowPlayingCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingCloseButton == null) {
        break missingId;
      }

      id = R.id.now_playing_name_text;
      TextView nowPlayingNameText = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingNameText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout. Any other root type throws
      // ClassCastException here, but only after all child lookups have passed.
      return new ActivityMainBinding((FrameLayout) rootView, exoController, headsetImage,
          navHostFragment, navView, nowPlayingCard, nowPlayingCloseButton, nowPlayingNameText);
    }
    // This line is reached only through a break, so id still holds the id that failed. For
    // example, if both headset_image and nav_view are absent, the message names headset_image,
    // because nav_view was never checked. getResourceName turns the int into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
