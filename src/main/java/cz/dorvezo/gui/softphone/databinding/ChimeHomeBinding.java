/*
 * Gives typed access to the views of the chime_home screen: a join button, a meeting id field, a
 * dual button, two text buttons for setting up and scheduling meetings, and an upcoming meetings
 * title with its RecyclerView. The inflate overloads build the layout and pass its root to bind.
 * bind checks the seven required ids in order and either returns a binding that holds them all or
 * throws, naming the first one missing. getRoot returns the NestedScrollView root for use as
 * screen content.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.ChimeDualButton;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

public final class ChimeHomeBinding implements ViewBinding {
  /**
   * Must be a NestedScrollView; bind casts to it, and a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton chimeJoinButton;

  @NonNull
  public final TextView createMeetingSetupButton;

  @NonNull
  public final ChimeDualButton dualButtonView;

  @NonNull
  public final ChimeEditText meetingIdView;

  @NonNull
  public final TextView scheduleMeetingButton;

  @NonNull
  public final TextView upcomingMeetingTitleView;

  /**
   * This binding only locates the RecyclerView; setting its adapter and layout manager is up to
   * the caller.
   */
  @NonNull
  public final RecyclerView upcomingMeetingsView;

  private ChimeHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton chimeJoinButton, @NonNull TextView createMeetingSetupButton,
      @NonNull ChimeDualButton dualButtonView, @NonNull ChimeEditText meetingIdView,
      @NonNull TextView scheduleMeetingButton, @NonNull TextView upcomingMeetingTitleView,
      @NonNull RecyclerView upcomingMeetingsView) {
    this.rootView = rootView;
    this.chimeJoinButton = chimeJoinButton;
    this.createMeetingSetupButton = createMeetingSetupButton;
    this.dualButtonView = dualButtonView;
    this.meetingIdView = meetingIdView;
    this.scheduleMeetingButton = scheduleMeetingButton;
    this.upcomingMeetingTitleView = upcomingMeetingTitleView;
    this.upcomingMeetingsView = upcomingMeetingsView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is passed so the inflater can build layout params for it, but
    // attaching is done separately below; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.chime_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeHomeBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id just searched, so
    // the code after the block knows which view was absent.
    missingId: {
      id = R.id.chime_join_button;
      MaterialButton chimeJoinButton = rootView.findViewById(id);
      if (chimeJoinButton == null) {
        break missingId;
      }

      id = R.id.create_meeting_setup_button;
      TextView createMeetingSetupButton = rootView.findViewById(id);
      if (createMeetingSetupButton == null) {
        break missingId;
      }

      id = R.id.dual_button_view;
      ChimeDualButton dualButtonView = rootView.findViewById(id);
      if (dualButtonView == null) {
        break missingId;
      }

      // The typed assignment casts the result, so a meeting_id_view of another class throws
      // ClassCastException here instead of being reported as missing.
      id = R.id.meeting_id_view;
      ChimeEditText meetingIdView = rootView.findViewById(id);
      if (meetingIdView == null) {
        break missingId;
      }

      id = R.id.schedule_meeting_button;
      TextView scheduleMeetingButton = rootView.findViewById(id);
      if (scheduleMeetingButton == null) {
        break missingId;
      }

      id = R.id.upcoming_meeting_title_view;
      TextView upcomingMeetingTitleView = rootView.findViewById(id);
      if (upcomingMeetingTitleView == null) {
        break missingId;
      }

      id = R.id.upcoming_meetings_view;
      RecyclerView upcomingMeetingsView = rootView.findViewById(id);
      if (upcomingMeetingsView == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new ChimeHomeBinding((NestedScrollView) rootView, chimeJoinButton,
          createMeetingSetupButton, dualButtonView, meetingIdView, scheduleMeetingButton,
          upcomingMeetingTitleView, upcomingMeetingsView);
    }
    // Example: if schedule_meeting_button is absent, the first four lookups succeed, the fifth
    // breaks out, and the message names schedule_meeting_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
