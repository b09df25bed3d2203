/*
 * Binds the chime_meeting_bottom_controls layout: a LinearLayout root with four FrameLayouts and
 * four buttons covering end call, mic, record and video. The end meeting control is a
 * FloatingActionButton, while mic, record and video are MaterialButtons. inflate creates the
 * layout and forwards it to bind. bind finds all eight views by id and either returns a fully
 * populated binding or throws, naming the first id it could not find.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.gui.softphone.R;

public final class ChimeMeetingBottomControlsBinding implements ViewBinding {
  /**
   * LinearLayout root; bind casts rootView to it, so the layout root must be of this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout endCallLayout;

  /**
   * A FloatingActionButton, not a MaterialButton like the other three buttons.
   */
  @NonNull
  public final FloatingActionButton endMeetingButton;

  @NonNull
  public final MaterialButton micButton;

  @NonNull
  public final FrameLayout micLayout;

  @NonNull
  public final MaterialButton recordButton;

  @NonNull
  public final FrameLayout recordLayout;

  @NonNull
  public final MaterialButton videoButton;

  @NonNull
  public final FrameLayout videoLayout;

  /**
   * Private; only bind calls it, after every lookup has returned a view.
   */
  private ChimeMeetingBottomControlsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout endCallLayout, @NonNull FloatingActionButton endMeetingButton,
      @NonNull MaterialButton micButton, @NonNull FrameLayout micLayout,
      @NonNull MaterialButton recordButton, @NonNull FrameLayout recordLayout,
      @NonNull MaterialButton videoButton, @NonNull FrameLayout videoLayout) {
    this.rootView = rootView;
    this.endCallLayout = endCallLayout;
    this.endMeetingButton = endMeetingButton;
    this.micButton = micButton;
    this.micLayout = micLayout;
    this.recordButton = recordButton;
    this.recordLayout = recordLayout;
    this.videoButton = videoButton;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeMeetingBottomControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeMeetingBottomControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root itself; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.chime_meeting_bottom_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeMeetingBottomControlsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written; for example, with mic_layout missing, end_call_layout,
    // end_meeting_button and mic_button are found, the fourth lookup breaks out, and the error
    // names mic_layout.
    missingId: {
      id = R.id.end_call_layout;
      FrameLayout endCallLayout = rootView.findViewById(id);
      if (endCallLayout == null) {
        break missingId;
      }

      id = R.id.end_meeting_button;
      FloatingActionButton endMeetingButton = rootView.findViewById(id);
      if (endMeetingButton == null) {
        break missingId;
      }

      id = R.id.mic_button;
      MaterialButton micButton = rootView.findViewById(id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.mic_layout;
      FrameLayout micLayout = rootView.findViewById(id);
      if (micLayout == null) {
        break missingId;
      }

      id = R.id.record_button;
      MaterialButton recordButton = rootView.findViewById(id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.record_layout;
      FrameLayout recordLayout = rootView.findViewById(id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.video_button;
      MaterialButton videoButton = rootView.findViewById(id);
      if (videoButton == null) {
        break missingId;
      }

      id = R.id.video_layout;
      FrameLayout videoLayout = rootView.findViewById(id);
      if (videoLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all eight views are found, so a missing id is
      // reported before a wrong root type.
      return new ChimeMeetingBottomControlsBinding((LinearLayout) rootView, endCallLayout,
          endMeetingButton, micButton, micLayout, recordButton, recordLayout, videoButton,
          videoLayout);
    }
    // The message is the fixed prefix followed by the resource name of the id held when the block
    // was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
