/*
 * Binds the chime_meeting layout. Its FrameLayout root holds the active speaker area (a
 * SurfaceRenderView from the meetings SDK, a RelativeLayout and a speaker name text), the
 * attendees RecyclerView, a meeting info FrameLayout, and custom top and bottom control widgets.
 * inflate creates the layout and hands its root to bind; bind can also wrap a view inflated
 * elsewhere. bind resolves seven ids in a fixed order and throws on the first one missing, so a
 * successful binding always has every field set.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.SurfaceRenderView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.MeetingBottomControls;
import cz.dorvezo.softphone.chime.widget.MeetingTopControls;

public final class ChimeMeetingBinding implements ViewBinding {
  /**
   * FrameLayout root; bind casts rootView to this type, so the layout must use it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Video surface from the meetings SDK's gl package; this binding only locates it and does no
   * rendering setup.
   */
  @NonNull
  public final SurfaceRenderView activeSpeakerVideoView;

  @NonNull
  public final RelativeLayout activeSpeakerView;

  @NonNull
  public final RecyclerView attendeesView;

  /**
   * Custom control widget found by id only; wiring its buttons is left to the code that uses this
   * binding.
   */
  @NonNull
  public final MeetingBottomControls meetingBottomControlsView;

  /**
   * Container view; nothing in this class fills it.
   */
  @NonNull
  public final FrameLayout meetingInfoView;

  @NonNull
  public final MeetingTopControls meetingTopControlsView;

  @NonNull
  public final TextView speakerNameView;

  private ChimeMeetingBinding(@NonNull FrameLayout rootView,
      @NonNull SurfaceRenderView activeSpeakerVideoView,
      @NonNull RelativeLayout activeSpeakerView, @NonNull RecyclerView attendeesView,
      @NonNull MeetingBottomControls meetingBottomControlsView,
      @NonNull FrameLayout meetingInfoView, @NonNull MeetingTopControls meetingTopControlsView,
      @NonNull TextView speakerNameView) {
    this.rootView = rootView;
    this.activeSpeakerVideoView = activeSpeakerVideoView;
    this.activeSpeakerView = activeSpeakerView;
    this.attendeesView = attendeesView;
    this.meetingBottomControlsView = meetingBottomControlsView;
    this.meetingInfoView = meetingInfoView;
    this.meetingTopControlsView = meetingTopControlsView;
    this.speakerNameView = speakerNameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root that bind expects;
    // attaching to parent, when asked for, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.chime_meeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeMeetingBinding bind(@NonNull View rootView) {
    int id;
    // If attendees_view is absent, the two speaker lookups succeed, the third breaks out with id
    // equal to R.id.attendees_view, and the exception message names it.
    missingId: {
      id = R.id.active_speaker_video_view;
      SurfaceRenderView activeSpeakerVideoView = rootView.findViewById(id);
      if (activeSpeakerVideoView == null) {
        break missingId;
      }

      id = R.id.active_speaker_view;
      RelativeLayout activeSpeakerView = rootView.findViewById(id);
      if (activeSpeakerView == null) {
        break missingId;
      }

      id = R.id.attendees_view;
      RecyclerView attendeesView = rootView.findViewById(id);
      if (attendeesView == null) {
        break missingId;
      }

      id = R.id.meeting_bottom_controls_view;
      MeetingBottomControls meetingBottomControlsView = rootView.findViewById(id);
      if (meetingBottomControlsView == null) {
        break missingId;
      }

      id = R.id.meeting_info_view;
      FrameLayout meetingInfoView = rootView.findViewById(id);
      if (meetingInfoView == null) {
        break missingId;
      }

      id = R.id.meeting_top_controls_view;
      MeetingTopControls meetingTopControlsView = rootView.findViewById(id);
      if (meetingTopControlsView == null) {
        break missingId;
      }

      id = R.id.speaker_name_view;
      TextView speakerNameView = rootView.findViewById(id);
      if (speakerNameView == null) {
        break missingId;
      }

      // Arguments follow the private constructor's parameter order, and each one is already known
      // to be non-null.
      return new ChimeMeetingBinding((FrameLayout) rootView, activeSpeakerVideoView,
          activeSpeakerView, attendeesView, meetingBottomControlsView, meetingInfoView,
          meetingTopControlsView, speakerNameView);
    }
    // Throwing NullPointerException here makes a missing required view show up at bind time, not
    // as a later null dereference.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
