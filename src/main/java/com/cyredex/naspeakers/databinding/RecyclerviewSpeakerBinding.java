/*
 * Binds the recyclerview_speaker layout, a FrameLayout root holding a CardView, three ImageViews
 * and three TextViews. The inflate overloads and bind share one path: the tree is inflated
 * detached, optionally added to parent, and then bind resolves all seven children by id in a fixed
 * order. The holder is built only when every lookup succeeds. Any absent child ends construction
 * with a NullPointerException whose message names that child's resource.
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

public final class RecyclerviewSpeakerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView favouritesListChecked;

  @NonNull
  public final ImageView favouritesListUnchecked;

  @NonNull
  public final ImageView isNewIcon;

  @NonNull
  public final CardView speakerCardView;

  @NonNull
  public final TextView speakerDuration;

  @NonNull
  public final TextView speakerSubTitle;

  @NonNull
  public final TextView speakerTitle;

  /**
   * Private, so holders come only from bind, which has already checked that every argument is
   * non-null.
   */
  private RecyclerviewSpeakerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView favouritesListChecked, @NonNull ImageView favouritesListUnchecked,
      @NonNull ImageView isNewIcon, @NonNull CardView speakerCardView,
      @NonNull TextView speakerDuration, @NonNull TextView speakerSubTitle,
      @NonNull TextView speakerTitle) {
    this.rootView = rootView;
    this.favouritesListChecked = favouritesListChecked;
    this.favouritesListUnchecked = favouritesListUnchecked;
    this.isNewIcon = isNewIcon;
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
  public static RecyclerviewSpeakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without the inflater attaching the view; if attachToParent is
    // true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.recyclerview_speaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewSpeakerBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup; a break leaves it at the failed one for the error text.
    int id;
    missingId: {
      // Both favourites ImageViews are required. Lookups run in declaration order, so if
      // favourites_list_unchecked and speaker_title were both absent, the exception would name
      // favourites_list_unchecked.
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

      id = R.id.isNewIcon;
      ImageView isNewIcon = ViewBindings.findChildViewById(rootView, id);
      if (isNewIcon == null) {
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

      // The cast relies on the layout root being a FrameLayout; any other root type throws
      // ClassCastException here.
      return new RecyclerviewSpeakerBinding((FrameLayout) rootView, favouritesListChecked,
          favouritesListUnchecked, isNewIcon, speakerCardView, speakerDuration, speakerSubTitle,
          speakerTitle);
    }
    // getResourceName turns the failed id into its package:type/entry name, which is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
