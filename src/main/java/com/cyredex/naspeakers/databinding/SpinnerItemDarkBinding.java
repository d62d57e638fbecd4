/*
 * Binds the spinner_item_dark layout, whose root is itself a TextView with no child views to look
 * up. inflate creates the view, and bind wraps it after a null check.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyredex.naspeakers.R;

public final class SpinnerItemDarkBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerItemDarkBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_item_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemDarkBinding bind(@NonNull View rootView) {
    // With no child lookups that would dereference rootView, the null case is checked explicitly
    // instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException unless the view passed in is a TextView.
    return new SpinnerItemDarkBinding((TextView) rootView);
  }
}
