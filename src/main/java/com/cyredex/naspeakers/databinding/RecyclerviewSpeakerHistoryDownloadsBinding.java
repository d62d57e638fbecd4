/*
 * Binds the recyclerview_speaker_history_downloads layout: a FrameLayout root with a CardView,
 * three ImageViews including a delete button, and three TextViews. inflate produces a detached
 * tree, optionally attaches it, and passes it to bind. bind resolves the seven children one after
 * another and builds the holder only once each is present. Otherwise it throws a
 * NullPointerException naming the first absent child.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyredex.naspeakers.R;

public final class RecyclerviewSpeakerHistoryDownloadsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView favouritesListChecked;

  @NonNull
  public final ImageView favouritesListUnchecked;

  @NonNull
  public final ImageView historyDeleteButton;

  @NonNull
  public final CardView speakerCardView;

  @NonNull
  public final TextView speakerDuration;

  @NonNull
  public final TextView speakerSubTitle;

  @NonNull
  public final TextView speakerTitle;

  /**
   * Only bind calls this, after it has found every child view, so no field is null once the holder
   * is built.
   */
  private RecyclerviewSpeakerHistoryDownloadsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView favouritesListChecked, @NonNull ImageView favouritesListUnchecked,
      @NonNull ImageView historyDeleteButton, @NonNull CardView speakerCardView,
      @NonNull TextView speakerDuration, @NonNull TextView speakerSubTitle,
      @NonNull TextView speakerTitle) {
    this.rootView = rootView;
    this.favouritesListChecked = favouritesListChecked;
    this.favouritesListUnchecked = favouritesListUnchecked;
    this.historyDeleteButton = historyDeleteButton;
    this.speakerCardView = speakerCardView;
    this.speakerDuration = speakerDuration;
    this.speakerSubTitle = speakerSubTitle;
    this.speakerTitle = speakerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewSpeakerHistoryDownloadsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewSpeakerHistoryDownloadsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached with parent lets the root pick up parent's layout params; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.recyclerview_speaker_history_downloads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewSpeakerHistoryDownloadsBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it still holds the id that could not be found.
    int id;
    missingId: {
      id = R.id.favourites_list_checked;
      ImageView favouritesListChecked = ViewBindings.findChildViewById(rootView, id);
      if (favouritesListChecked == null) {
        break missingId;
      }

      id = R.id.favourites_list_unchecked;
      ImageView favouritesListUnchecked = ViewBindings.findChildViewById(rootView, id);
      if (favouritesListUnchecked == null) {
        break missingId;
      }

      // history_delete_button is looked up third. If it and speaker_card_view were both absent,
      // the exception would report history_delete_button, because the block exits at the first
      // failure.
      id = R.id.history_delete_button;
      ImageView historyDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteButton == null) {
        break missingId;
      }

      id = R.id.speaker_card_view;
      CardView speakerCardView = ViewBindings.findChildViewById(rootView, id);
      if (speakerCardView == null) {
        break missingId;
      }

      id = R.id.speaker_duration;
      TextView speakerDuration = ViewBindings.findChildViewById(rootView, id);
      if (speakerDuration == null) {
        break missingId;
      }

      id = R.id.speaker_sub_title;
      TextView speakerSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerSubTitle == null) {
        break missingId;
      }

      id = R.id.speaker_title;
      TextView speakerTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; casting the root to FrameLayout throws
      // ClassCastException for any other root type.
      return new RecyclerviewSpeakerHistoryDownloadsBinding((FrameLayout) rootView,
          favouritesListChecked, favouritesListUnchecked, historyDeleteButton, speakerCardView,
          speakerDuration, speakerSubTitle, speakerTitle);
    }
    // The numeric id is converted to its package:type/entry resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
