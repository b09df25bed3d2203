/*
 * Binds the meeting_participant layout: a LinearLayout root with a mute-all Button, a cancel
 * ImageView and a RecyclerView for the participant list. Inflating adds the layout to the parent
 * only when asked. bind then resolves the three views in order, stops at the first missing one and
 * throws with its resource name. bind sets no adapter or layout manager on the list; the caller
 * supplies both.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for meeting_participant, the participants sheet.
 */
public final class MeetingParticipantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button muteAllButton;

  @NonNull
  public final ImageView cancelView;

  @NonNull
  public final RecyclerView participantListView;

  /**
   * Only bind calls this, after all three lookups succeeded.
   */
  private MeetingParticipantBinding(@NonNull LinearLayout rootView, @NonNull Button muteAllButton, @NonNull ImageView cancelView, @NonNull RecyclerView participantListView) {
    this.rootView = rootView;
    this.muteAllButton = muteAllButton;
    this.cancelView = cancelView;
    this.participantListView = participantListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meeting_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingParticipantBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id, so on a break it names the view that failed, e.g. if cancel_view
    // is absent the message names cancel_view, not mute_all_button.
    int id;
    missingId: {
      id = R.id.mute_all_button;
      Button muteAllButton = rootView.findViewById(id);
      if (muteAllButton == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      ImageView cancelView = rootView.findViewById(id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.participant_list_view;
      // findViewById is generic, so a view of another class under this ID fails with
      // ClassCastException here rather than returning null.
      RecyclerView participantListView = rootView.findViewById(id);
      if (participantListView == null) {
        break missingId;
      }

      return new MeetingParticipantBinding((LinearLayout) rootView, muteAllButton, cancelView, participantListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
