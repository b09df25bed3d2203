/*
 * Binds the leave_meeting_view layout, a RelativeLayout root holding a message layout and two
 * MaterialButtons, one to leave a meeting and one to end it for all. inflate creates the tree and
 * forwards it to bind. bind looks up the three children by id and throws NullPointerException
 * naming the first one that is absent.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import cz.dorvezo.gui.softphone.R;

public final class LeaveMeetingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton endMeetingAllView;

  @NonNull
  public final LinearLayout leaveMeetingMsgView;

  @NonNull
  public final MaterialButton leaveMeetingView;

  private LeaveMeetingViewBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton endMeetingAllView, @NonNull LinearLayout leaveMeetingMsgView,
      @NonNull MaterialButton leaveMeetingView) {
    this.rootView = rootView;
    this.endMeetingAllView = endMeetingAllView;
    this.leaveMeetingMsgView = leaveMeetingMsgView;
    this.leaveMeetingView = leaveMeetingView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaveMeetingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaveMeetingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching, when requested, is done separately by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.leave_meeting_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaveMeetingViewBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order end_meeting_all_view, leave_meeting_msg_view,
    // leave_meeting_view, and id tracks the current one for the error path.
    missingId: {
      id = R.id.end_meeting_all_view;
      MaterialButton endMeetingAllView = rootView.findViewById(id);
      if (endMeetingAllView == null) {
        break missingId;
      }

      id = R.id.leave_meeting_msg_view;
      LinearLayout leaveMeetingMsgView = rootView.findViewById(id);
      if (leaveMeetingMsgView == null) {
        break missingId;
      }

      id = R.id.leave_meeting_view;
      MaterialButton leaveMeetingView = rootView.findViewById(id);
      if (leaveMeetingView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so it must be a RelativeLayout or a
      // ClassCastException is thrown.
      return new LeaveMeetingViewBinding((RelativeLayout) rootView, endMeetingAllView,
          leaveMeetingMsgView, leaveMeetingView);
    }
    // On a break, the id of the missing view becomes its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
