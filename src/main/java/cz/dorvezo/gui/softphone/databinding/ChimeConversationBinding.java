/*
 * Binds chime_conversation, the chat sheet: inflate builds the view tree and bind looks up the
 * compose field, the cancel and send icons and the message list, exposing them as final fields.
 * Each required id is checked in turn, and a missing one fails with its resource name instead of
 * yielding a binding with a null field.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for chime_conversation, the meeting chat sheet.
 */
public final class ChimeConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText composeMessageView;

  @NonNull
  public final ImageView cancelView;

  @NonNull
  public final ImageView sendMessageView;

  @NonNull
  public final RecyclerView conversationListView;

  private ChimeConversationBinding(@NonNull LinearLayout rootView, @NonNull EditText composeMessageView, @NonNull ImageView cancelView, @NonNull ImageView sendMessageView, @NonNull RecyclerView conversationListView) {
    this.rootView = rootView;
    this.composeMessageView = composeMessageView;
    this.cancelView = cancelView;
    this.sendMessageView = sendMessageView;
    this.conversationListView = conversationListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller adds the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chime_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeConversationBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it still holds the id that was not found.
    int id;
    // A missing view breaks out of this labelled block to the exception below; the block returns
    // only when all four views are found.
    missingId: {
      id = R.id.compose_message_view;
      EditText composeMessageView = rootView.findViewById(id);
      if (composeMessageView == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      ImageView cancelView = rootView.findViewById(id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.send_message_view;
      ImageView sendMessageView = rootView.findViewById(id);
      if (sendMessageView == null) {
        break missingId;
      }

      id = R.id.conversation_list_view;
      RecyclerView conversationListView = rootView.findViewById(id);
      if (conversationListView == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ChimeConversationBinding((LinearLayout) rootView, composeMessageView, cancelView, sendMessageView, conversationListView);
    }
    // The full resource name, such as package:id/cancel_view, makes the message point at the exact
    // view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
