/*
 * Inflates chime_edit_view straight into a given parent and binds its edit field and icon. The
 * parent itself serves as the binding's root, since the inflated views become its children.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for chime_edit_view, whose merge root adds its views to the given parent.
 */
public final class ChimeEditViewBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ImageView iconView;

  private ChimeEditViewBinding(@NonNull ViewGroup rootView, @NonNull EditText editText,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.editText = editText;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to the parent; its return value is not needed because the
    // lookups go through the parent.
    inflater.inflate(R.layout.chime_edit_view, parent);
    // findViewById searches the whole parent, so if the parent already holds views with these ids,
    // the first match in its tree is taken.
    return new ChimeEditViewBinding(parent, parent.findViewById(R.id.edit_text),
        parent.findViewById(R.id.icon_view));
  }
}
