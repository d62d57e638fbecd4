/*
 * Gives typed access to a player control layout: separate play and pause image views plus a
 * position text, inside a ConstraintLayout. Instances come only from inflate or bind. bind checks
 * pause, then play, then position, and throws on the first one it cannot find, so any returned
 * instance holds all three views.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.cyredex.naspeakers.R;

public final class ExoLegacyPlayerControlViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView exoPause;

  @NonNull
  public final AppCompatImageView exoPlay;

  @NonNull
  public final MaterialTextView exoPosition;

  private ExoLegacyPlayerControlViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView exoPause, @NonNull AppCompatImageView exoPlay,
      @NonNull MaterialTextView exoPosition) {
    this.rootView = rootView;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoLegacyPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the layout root's layout attributes get no parent to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoLegacyPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the inflater returns the layout root, not the parent.
    // Attachment, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.exo_legacy_player_control_view, parent, false);
    if (attachToParent) {
      // If parent is null while attachToParent is true, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoLegacyPlayerControlViewBinding bind(@NonNull View rootView) {
    // Looks up each required view; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      id = R.id.exo_pause;
      AppCompatImageView exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      AppCompatImageView exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      MaterialTextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException after the three
      // lookups have succeeded.
      return new ExoLegacyPlayerControlViewBinding((ConstraintLayout) rootView, exoPause, exoPlay,
          exoPosition);
    }
    // id is the lookup that broke out. If exo_pause and exo_position are both absent, only
    // exo_pause is reported, since checking stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
