/*
 * Binds the chime_meeting_info layout: a cancel image, two ChimeInfoView rows for the meeting id
 * and password, a name text, and a participant section made of a RelativeLayout, a title text and
 * a RecyclerView. A binding is created through inflate, which builds the layout and calls bind, or
 * directly through bind for a view inflated elsewhere. bind looks up the seven ids in order and
 * returns a binding only when all of them exist; otherwise it throws, naming the first missing
 * one.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.ChimeInfoView;

public final class ChimeMeetingInfoBinding implements ViewBinding {
  /**
   * LinearLayout root; bind casts rootView to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cancelView;

  /**
   * meetingIdView and passwordView share the ChimeInfoView type, so only their ids tell them
   * apart.
   */
  @NonNull
  public final ChimeInfoView meetingIdView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final RelativeLayout participantLayout;

  /**
   * Located here without an adapter; filling the participant list is up to the caller.
   */
  @NonNull
  public final RecyclerView participantListView;

  @NonNull
  public final ChimeInfoView passwordView;

  @NonNull
  public final TextView titleParticipantView;

  /**
   * Private; reached only from bind once every view has been found.
   */
  private ChimeMeetingInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView cancelView,
      @NonNull ChimeInfoView meetingIdView, @NonNull TextView nameView,
      @NonNull RelativeLayout participantLayout, @NonNull RecyclerView participantListView,
      @NonNull ChimeInfoView passwordView, @NonNull TextView titleParticipantView) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.meetingIdView = meetingIdView;
    this.nameView = nameView;
    this.participantLayout = participantLayout;
    this.participantListView = participantListView;
    this.passwordView = passwordView;
    this.titleParticipantView = titleParticipantView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeMeetingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeMeetingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.chime_meeting_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeMeetingInfoBinding bind(@NonNull View rootView) {
    int id;
    // If password_view is absent, the first five lookups succeed, the sixth breaks out, and the
    // error names password_view; title_participant_view is then never checked.
    missingId: {
      id = R.id.cancel_view;
      ImageView cancelView = rootView.findViewById(id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.meeting_id_view;
      ChimeInfoView meetingIdView = rootView.findViewById(id);
      if (meetingIdView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.participant_layout;
      RelativeLayout participantLayout = rootView.findViewById(id);
      if (participantLayout == null) {
        break missingId;
      }

      id = R.id.participant_list_view;
      RecyclerView participantListView = rootView.findViewById(id);
      if (participantListView == null) {
        break missingId;
      }

      id = R.id.password_view;
      ChimeInfoView passwordView = rootView.findViewById(id);
      if (passwordView == null) {
        break missingId;
      }

      id = R.id.title_participant_view;
      TextView titleParticipantView = rootView.findViewById(id);
      if (titleParticipantView == null) {
        break missingId;
      }

      // A layout whose root is not a LinearLayout throws ClassCastException at this cast.
      return new ChimeMeetingInfoBinding((LinearLayout) rootView, cancelView, meetingIdView,
          nameView, participantLayout, participantListView, passwordView, titleParticipantView);
    }
    // The message is the fixed prefix followed by the resource name of the id that was being
    // searched when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
