/*
 * Wraps the fragment_history layout in a holder that exposes its ConstraintLayout root and the
 * RecyclerView beneath it. inflate builds the view tree and hands it to bind, which resolves the
 * child by id. If the child is absent, bind throws a NullPointerException that carries the
 * resource name.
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

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewHistory;

  private FragmentHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewHistory) {
    this.rootView = rootView;
    this.recyclerViewHistory = recyclerViewHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added manually, so a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before the lookup, so the message after the block can name recycler_view_history if it
      // is not found.
      id = R.id.recycler_view_history;
      RecyclerView recyclerViewHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewHistory == null) {
        break missingId;
      }

      // Reached only when the lookup succeeded; the root must be a ConstraintLayout or this cast
      // throws ClassCastException.
      return new FragmentHistoryBinding((ConstraintLayout) rootView, recyclerViewHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
