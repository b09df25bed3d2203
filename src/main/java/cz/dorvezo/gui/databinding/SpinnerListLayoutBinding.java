/*
 * Inflates spinner_list_layout without a parent and exposes its LinearLayout root and the list
 * view inside it.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.R;

/**
 * View binding for spinner_list_layout, a list to pick one entry from.
 */
public final class SpinnerListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView spinnerList;

  private SpinnerListLayoutBinding(@NonNull LinearLayout rootView, @NonNull ListView spinnerList) {
    this.rootView = rootView;
    this.spinnerList = spinnerList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached and gets no layout params from a parent; the
    // layout's root must be a LinearLayout or this cast fails.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.spinner_list_layout, null, false);
    return new SpinnerListLayoutBinding(root, root.findViewById(R.id.spinner_list));
  }
}
