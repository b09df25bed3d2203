/*
 * Binds the meeting_authorized_participant layout, a FrameLayout root holding one TextView.
 * inflate creates the row unattached, adds it to the parent if asked, and passes the root to bind.
 * bind finds participant_view by ID and throws, naming that ID, when it is absent.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for meeting_authorized_participant, a moderator row of the meeting info.
 */
public final class MeetingAuthorizedParticipantBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView participantView;

  private MeetingAuthorizedParticipantBinding(@NonNull FrameLayout rootView, @NonNull TextView participantView) {
    this.rootView = rootView;
    this.participantView = participantView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingAuthorizedParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingAuthorizedParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below, so a null parent with true throws there.
    View root = inflater.inflate(R.layout.meeting_authorized_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingAuthorizedParticipantBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.participant_view;
      TextView participantView = rootView.findViewById(id);
      if (participantView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a FrameLayout.
      return new MeetingAuthorizedParticipantBinding((FrameLayout) rootView, participantView);
    }
    // Reached only when participant_view was not found; id still holds its ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
