/*
 * Gives typed access to the downloads layout: a ConstraintLayout root with one RecyclerView. Both
 * inflate overloads create the tree and route it through bind. bind yields an instance only when
 * the list view exists under the root and otherwise throws, naming the absent id.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyredex.naspeakers.R;

public final class FragmentDownloadsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewDownloads;

  private FragmentDownloadsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewDownloads) {
    this.rootView = rootView;
    this.recyclerViewDownloads = recyclerViewDownloads;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root view without layout params built from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the inflater return the layout root, which bind expects, rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_downloads, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadsBinding bind(@NonNull View rootView) {
    // Looks up the required view; if it is missing, breaks out with its id.
    int id;
    missingId: {
      id = R.id.recycler_view_downloads;
      RecyclerView recyclerViewDownloads = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDownloads == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentDownloadsBinding((ConstraintLayout) rootView, recyclerViewDownloads);
    }
    // Reached only when recycler_view_downloads is absent; the message carries its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
