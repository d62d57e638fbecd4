/*
 * Binds the fragment_favourites layout to a holder whose root is a ConstraintLayout and whose
 * single child field is the RecyclerView found under it. Both inflate overloads end in bind, which
 * looks up that child by id and either builds the holder or throws an exception naming the missing
 * id.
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

public final class FragmentFavouritesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewFavourites;

  private FragmentFavouritesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewFavourites) {
    this.rootView = rootView;
    this.recyclerViewFavourites = recyclerViewFavourites;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view. Attaching is done by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favourites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavouritesBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break out of this labeled block leaves it naming the
    // view that was not found.
    missingId: {
      id = R.id.recycler_view_favourites;
      RecyclerView recyclerViewFavourites = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFavourites == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentFavouritesBinding((ConstraintLayout) rootView, recyclerViewFavourites);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
