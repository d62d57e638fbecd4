/*
 * Gives typed access to a ConstraintLayout-rooted layout holding a single RecyclerView. inflate
 * builds the tree and passes it to bind, which returns an instance only if that list is found and
 * throws otherwise.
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

public final class FragmentBasicTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewBt;

  private FragmentBasicTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewBt) {
    this.rootView = rootView;
    this.recyclerViewBt = recyclerViewBt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means no parent-derived layout params are set on the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the layout root. With attachment done
    // by the inflater, the parent would be returned instead.
    View root = inflater.inflate(R.layout.fragment_basic_text, parent, false);
    if (attachToParent) {
      // This call throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTextBinding bind(@NonNull View rootView) {
    // Looks up the required view; if it is missing, breaks out with its id.
    int id;
    missingId: {
      id = R.id.recycler_view_bt;
      RecyclerView recyclerViewBt = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBt == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentBasicTextBinding((ConstraintLayout) rootView, recyclerViewBt);
    }
    // The only id that can fail here is recycler_view_bt; getResourceName gives its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
