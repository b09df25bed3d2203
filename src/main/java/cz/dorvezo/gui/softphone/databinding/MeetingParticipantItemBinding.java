/*
 * Binds the meeting_participant_item layout for one attendee row: a RelativeLayout root with two
 * FloatActionButtons for microphone and video, a more-options ImageView, and TextViews for name
 * and role. inflate builds the row unattached and optionally adds it to the parent. bind then
 * fetches the five views by ID in declaration order and throws on the first one missing. The
 * fields are final, so a binding keeps the same view objects for its whole life.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.softphone.widget.FloatActionButton;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for meeting_participant_item, an attendee row of the participants sheet.
 */
public final class MeetingParticipantItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatActionButton micView;

  @NonNull
  public final FloatActionButton videoView;

  @NonNull
  public final ImageView moreView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView roleView;

  private MeetingParticipantItemBinding(@NonNull RelativeLayout rootView, @NonNull FloatActionButton micView, @NonNull FloatActionButton videoView, @NonNull ImageView moreView, @NonNull TextView nameView, @NonNull TextView roleView) {
    this.rootView = rootView;
    this.micView = micView;
    this.videoView = videoView;
    this.moreView = moreView;
    this.nameView = nameView;
    this.roleView = roleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingParticipantItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingParticipantItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while inflating lets the root take its layout params from it, even though
    // it is not attached here.
    View root = inflater.inflate(R.layout.meeting_participant_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingParticipantItemBinding bind(@NonNull View rootView) {
    // Holds the ID being checked so the exception after the block names the missing view.
    int id;
    missingId: {
      id = R.id.mic_view;
      FloatActionButton micView = rootView.findViewById(id);
      if (micView == null) {
        break missingId;
      }

      id = R.id.video_view;
      FloatActionButton videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.more_view;
      ImageView moreView = rootView.findViewById(id);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      // role_view is also an ID in the more-options layout; the lookup searches only under this
      // root, so the two do not clash.
      id = R.id.role_view;
      TextView roleView = rootView.findViewById(id);
      if (roleView == null) {
        break missingId;
      }

      return new MeetingParticipantItemBinding((RelativeLayout) rootView, micView, videoView, moreView, nameView, roleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
