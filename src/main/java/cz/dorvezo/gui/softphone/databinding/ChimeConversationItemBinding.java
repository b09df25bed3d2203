/*
 * Holds typed references to the views of the chime_conversation_item layout: an avatar image, a
 * ChatDateView, and text views for the message, name and time. Callers use inflate to create the
 * layout, or bind to wrap one that is already inflated. Both end in bind, which looks up each
 * required view by id and fails at once if any is absent, so a returned binding has every field
 * set.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.ChatDateView;

public final class ChimeConversationItemBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to RelativeLayout, so the layout's root must be
   * of that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView attendeeAvatar;

  @NonNull
  public final ChatDateView chatDateView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView timeView;

  /**
   * Private: instances come only from bind, which has already checked every argument.
   */
  private ChimeConversationItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView attendeeAvatar, @NonNull ChatDateView chatDateView,
      @NonNull TextView messageView, @NonNull TextView nameView, @NonNull TextView timeView) {
    this.rootView = rootView;
    this.attendeeAvatar = attendeeAvatar;
    this.chatDateView = chatDateView;
    this.messageView = messageView;
    this.nameView = nameView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeConversationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent there is nothing to attach to, so attachToParent is false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeConversationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent;
    // when attachToParent is true the root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.chime_conversation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeConversationItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // naming the first missing view; for example, with message_view absent, the avatar and date
    // view are found and the exception names message_view.
    missingId: {
      id = R.id.attendee_avatar;
      AppCompatImageView attendeeAvatar = rootView.findViewById(id);
      if (attendeeAvatar == null) {
        break missingId;
      }

      id = R.id.chat_date_view;
      ChatDateView chatDateView = rootView.findViewById(id);
      if (chatDateView == null) {
        break missingId;
      }

      id = R.id.message_view;
      TextView messageView = rootView.findViewById(id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.time_view;
      TextView timeView = rootView.findViewById(id);
      if (timeView == null) {
        break missingId;
      }

      return new ChimeConversationItemBinding((RelativeLayout) rootView, attendeeAvatar,
          chatDateView, messageView, nameView, timeView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
