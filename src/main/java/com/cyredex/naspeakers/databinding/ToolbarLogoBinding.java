/*
 * Binds the toolbar_logo layout and exposes only its LinearLayout root, since no child ids are
 * resolved. Both inflate overloads create the tree, optionally attach it to parent, and wrap it
 * through bind.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyredex.naspeakers.R;

public final class ToolbarLogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ToolbarLogoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.toolbar_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLogoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires a LinearLayout. A null root was already rejected above, so only a wrong
    // root type can fail here.
    return new ToolbarLogoBinding((LinearLayout) rootView);
  }
}
