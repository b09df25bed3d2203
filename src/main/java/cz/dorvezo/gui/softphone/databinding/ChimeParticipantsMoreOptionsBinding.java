/*
 * Holds the views of the chime_participants_more_options layout: a LinearLayout root and six
 * TextViews for cancel, kick, make moderator, revoke moderator, role and title. Both inflate
 * methods build the layout unattached, add it to the parent only when asked, and pass the root to
 * bind. bind looks up each view by ID in order and throws on the first one that is missing.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for chime_participants_more_options, the actions dialog of one participant.
 */
public final class ChimeParticipantsMoreOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView kickUserView;

  @NonNull
  public final TextView makeModeratorView;

  @NonNull
  public final TextView revokeModeratorView;

  @NonNull
  public final TextView roleView;

  @NonNull
  public final TextView titleView;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ChimeParticipantsMoreOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton, @NonNull TextView kickUserView, @NonNull TextView makeModeratorView, @NonNull TextView revokeModeratorView, @NonNull TextView roleView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.kickUserView = kickUserView;
    this.makeModeratorView = makeModeratorView;
    this.revokeModeratorView = revokeModeratorView;
    this.roleView = roleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeParticipantsMoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeParticipantsMoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding by hand keeps the returned view the layout root rather than
    // the parent; a null parent with attachToParent true throws in addView.
    View root = inflater.inflate(R.layout.chime_participants_more_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeParticipantsMoreOptionsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up ID so the message after the block names the missing view, e.g.
    // role_view when only that one is absent.
    int id;
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.kick_user_view;
      TextView kickUserView = rootView.findViewById(id);
      if (kickUserView == null) {
        break missingId;
      }

      id = R.id.make_moderator_view;
      TextView makeModeratorView = rootView.findViewById(id);
      if (makeModeratorView == null) {
        break missingId;
      }

      id = R.id.revoke_moderator_view;
      TextView revokeModeratorView = rootView.findViewById(id);
      if (revokeModeratorView == null) {
        break missingId;
      }

      id = R.id.role_view;
      TextView roleView = rootView.findViewById(id);
      if (roleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ChimeParticipantsMoreOptionsBinding((LinearLayout) rootView, cancelButton, kickUserView, makeModeratorView, revokeModeratorView, roleView, titleView);
    }
    // getResourceName gives the full name, of the form package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
