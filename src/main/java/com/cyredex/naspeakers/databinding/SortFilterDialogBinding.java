/*
 * Binds the sort_filter_dialog layout: a LinearLayout root holding five CheckBoxes, two TextView
 * labels and a Spinner. Whether the tree comes from inflate or from an existing view, it ends in
 * bind. bind looks up the eight children in a fixed order and builds the holder only once every
 * lookup has returned a view. The first absent child stops the search and produces a
 * NullPointerException whose message names that child's resource.
 */
package com.cyredex.naspeakers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyredex.naspeakers.R;

public final class SortFilterDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox15;

  @NonNull
  public final CheckBox checkbox1530;

  @NonNull
  public final CheckBox checkbox3045;

  @NonNull
  public final CheckBox checkbox4560;

  @NonNull
  public final CheckBox checkbox60;

  @NonNull
  public final TextView lblFilters;

  @NonNull
  public final TextView lblSort;

  @NonNull
  public final Spinner sortSpinner;

  /**
   * Private; bind supplies every argument after checking each one for null, so no field is null
   * afterwards.
   */
  private SortFilterDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox15,
      @NonNull CheckBox checkbox1530, @NonNull CheckBox checkbox3045,
      @NonNull CheckBox checkbox4560, @NonNull CheckBox checkbox60, @NonNull TextView lblFilters,
      @NonNull TextView lblSort, @NonNull Spinner sortSpinner) {
    this.rootView = rootView;
    this.checkbox15 = checkbox15;
    this.checkbox1530 = checkbox1530;
    this.checkbox3045 = checkbox3045;
    this.checkbox4560 = checkbox4560;
    this.checkbox60 = checkbox60;
    this.lblFilters = lblFilters;
    this.lblSort = lblSort;
    this.sortSpinner = sortSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params while the inflater leaves it detached;
    // attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.sort_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortFilterDialogBinding bind(@NonNull View rootView) {
    // id records the lookup in progress, so the code after the labeled block knows which view was
    // missing.
    int id;
    missingId: {
      // Lookups run in declaration order. If checkbox3045 and lbl_sort were both absent, the block
      // would exit at checkbox3045 and only that id would appear in the message.
      id = R.id.checkbox15;
      CheckBox checkbox15 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox15 == null) {
        break missingId;
      }

      id = R.id.checkbox1530;
      CheckBox checkbox1530 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox1530 == null) {
        break missingId;
      }

      id = R.id.checkbox3045;
      CheckBox checkbox3045 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox3045 == null) {
        break missingId;
      }

      id = R.id.checkbox4560;
      CheckBox checkbox4560 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox4560 == null) {
        break missingId;
      }

      id = R.id.checkbox60;
      CheckBox checkbox60 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox60 == null) {
        break missingId;
      }

      id = R.id.lbl_filters;
      TextView lblFilters = ViewBindings.findChildViewById(rootView, id);
      if (lblFilters == null) {
        break missingId;
      }

      id = R.id.lbl_sort;
      TextView lblSort = ViewBindings.findChildViewById(rootView, id);
      if (lblSort == null) {
        break missingId;
      }

      // The Spinner is the last required child; reaching the constructor means all eight lookups
      // found views.
      id = R.id.sort_spinner;
      Spinner sortSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sortSpinner == null) {
        break missingId;
      }

      return new SortFilterDialogBinding((LinearLayout) rootView, checkbox15, checkbox1530,
          checkbox3045, checkbox4560, checkbox60, lblFilters, lblSort, sortSpinner);
    }
    // Resource name in package:type/entry form, built from whichever id was set when the break
    // happened.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
