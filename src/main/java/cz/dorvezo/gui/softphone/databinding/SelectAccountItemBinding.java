/*
 * Binds one account row from the select_account_item layout: a RelativeLayout root with an account
 * info container, an account oval, a DndAutoView, a right-side info layout, state and voicemail
 * texts, and a NoThemeAppCompatTextView. inflate builds the row and passes it to bind. bind finds
 * all seven children by id in a fixed order and returns a binding only if each one is present.
 * Otherwise it throws NullPointerException naming the first missing id.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.widget.DndAutoView;
import cz.dorvezo.widget.FixedWidthLinearLayout;
import cz.dorvezo.widget.NoThemeAppCompatTextView;

public final class SelectAccountItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout accountInfoContainer;

  @NonNull
  public final FixedWidthLinearLayout accountOval;

  @NonNull
  public final DndAutoView dndAutoView;

  @NonNull
  public final LinearLayout rightInfo;

  @NonNull
  public final TextView state;

  @NonNull
  public final NoThemeAppCompatTextView tvSelectAccountView;

  @NonNull
  public final TextView voicemail;

  private SelectAccountItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout accountInfoContainer, @NonNull FixedWidthLinearLayout accountOval,
      @NonNull DndAutoView dndAutoView, @NonNull LinearLayout rightInfo, @NonNull TextView state,
      @NonNull NoThemeAppCompatTextView tvSelectAccountView, @NonNull TextView voicemail) {
    this.rootView = rootView;
    this.accountInfoContainer = accountInfoContainer;
    this.accountOval = accountOval;
    this.dndAutoView = dndAutoView;
    this.rightInfo = rightInfo;
    this.state = state;
    this.tvSelectAccountView = tvSelectAccountView;
    this.voicemail = voicemail;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row is detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_account_item, parent, false);
    if (attachToParent) {
      // Attaching is left to this call because the inflater was asked not to attach. A null parent
      // here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectAccountItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each findViewById so that a break leaves it holding the id of the
    // view that was missing.
    missingId: {
      id = R.id.account_info_container;
      FrameLayout accountInfoContainer = rootView.findViewById(id);
      if (accountInfoContainer == null) {
        break missingId;
      }

      id = R.id.account_oval;
      // findViewById returns a View that is assigned to FixedWidthLinearLayout through its generic
      // return type, so a view of another type under this id throws ClassCastException.
      FixedWidthLinearLayout accountOval = rootView.findViewById(id);
      if (accountOval == null) {
        break missingId;
      }

      id = R.id.dnd_auto_view;
      DndAutoView dndAutoView = rootView.findViewById(id);
      if (dndAutoView == null) {
        break missingId;
      }

      id = R.id.right_info;
      LinearLayout rightInfo = rootView.findViewById(id);
      if (rightInfo == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      id = R.id.tvSelectAccountView;
      NoThemeAppCompatTextView tvSelectAccountView = rootView.findViewById(id);
      if (tvSelectAccountView == null) {
        break missingId;
      }

      id = R.id.voicemail;
      TextView voicemail = rootView.findViewById(id);
      if (voicemail == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a view with any other root type throws
      // ClassCastException.
      return new SelectAccountItemBinding((RelativeLayout) rootView, accountInfoContainer,
          accountOval, dndAutoView, rightInfo, state, tvSelectAccountView, voicemail);
    }
    // For example, a row layout lacking voicemail passes the first six lookups, breaks with id at
    // R.id.voicemail, and reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
