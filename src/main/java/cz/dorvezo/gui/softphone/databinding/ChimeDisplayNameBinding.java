/*
 * Binds chime_display_name, a FrameLayout holding one EditText for the display name. bind throws
 * when that field is absent rather than returning a binding with a null field.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for chime_display_name.
 */
public final class ChimeDisplayNameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText displayNameView;

  private ChimeDisplayNameBinding(@NonNull FrameLayout rootView, @NonNull EditText displayNameView) {
    this.rootView = rootView;
    this.displayNameView = displayNameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeDisplayNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root is not attached and gets no layout params from one.
    return bind(inflater.inflate(R.layout.chime_display_name, null, false));
  }

  @NonNull
  public static ChimeDisplayNameBinding bind(@NonNull View rootView) {
    EditText displayNameView = rootView.findViewById(R.id.display_name_view);
    // Fails at bind time, naming display_name_view, so a layout that lacks it is reported at once
    // rather than at the field's first use.
    if (displayNameView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.display_name_view)));
    }
    return new ChimeDisplayNameBinding((FrameLayout) rootView, displayNameView);
  }
}
