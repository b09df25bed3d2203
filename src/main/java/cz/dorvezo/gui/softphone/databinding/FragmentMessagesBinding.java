/*
 * Binds the messages tab layout, whose FrameLayout root contains a message list area (list,
 * container and a no-message text), an inactive-state area (container, description and an activate
 * button) and a floating action button. inflate builds the view tree and hands it to bind. bind
 * resolves seven children by id and takes the root itself as the tab view. Any missing child
 * aborts binding with a NullPointerException that names its resource, so every public field of a
 * returned binding is non-null.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.widget.ListView;

public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final TextView activateBtn;

  @NonNull
  public final RelativeLayout inactiveContainer;

  @NonNull
  public final TextView inactiveMessageDesc;

  @NonNull
  public final ListView messagesList;

  @NonNull
  public final RelativeLayout msgListContainer;

  @NonNull
  public final TextView noMessage;

  /**
   * Refers to the same FrameLayout as rootView; the root is exposed under this name as well.
   */
  @NonNull
  public final FrameLayout tabMessages;

  private FragmentMessagesBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull TextView activateBtn,
      @NonNull RelativeLayout inactiveContainer, @NonNull TextView inactiveMessageDesc,
      @NonNull ListView messagesList, @NonNull RelativeLayout msgListContainer,
      @NonNull TextView noMessage, @NonNull FrameLayout tabMessages) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.activateBtn = activateBtn;
    this.inactiveContainer = inactiveContainer;
    this.inactiveMessageDesc = inactiveMessageDesc;
    this.messagesList = messagesList;
    this.msgListContainer = msgListContainer;
    this.noMessage = noMessage;
    this.tabMessages = tabMessages;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    // The inflater was told not to attach, so attaching happens here instead. A null parent with
    // attachToParent true throws NullPointerException on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before calling findViewById, so a break leaves id pointing at the
    // view that was not found. Views found earlier are then discarded.
    missingId: {
      id = R.id.action_button;
      FloatingActionButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.activate_btn;
      TextView activateBtn = rootView.findViewById(id);
      if (activateBtn == null) {
        break missingId;
      }

      id = R.id.inactive_container;
      RelativeLayout inactiveContainer = rootView.findViewById(id);
      if (inactiveContainer == null) {
        break missingId;
      }

      id = R.id.inactive_message_desc;
      TextView inactiveMessageDesc = rootView.findViewById(id);
      if (inactiveMessageDesc == null) {
        break missingId;
      }

      id = R.id.messages_list;
      ListView messagesList = rootView.findViewById(id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.msg_list_container;
      RelativeLayout msgListContainer = rootView.findViewById(id);
      if (msgListContainer == null) {
        break missingId;
      }

      id = R.id.no_message;
      TextView noMessage = rootView.findViewById(id);
      if (noMessage == null) {
        break missingId;
      }

      // Not looked up: the tab view is the root, and the cast throws ClassCastException if the
      // root is not a FrameLayout.
      FrameLayout tabMessages = (FrameLayout) rootView;

      return new FragmentMessagesBinding((FrameLayout) rootView, actionButton, activateBtn,
          inactiveContainer, inactiveMessageDesc, messagesList, msgListContainer, noMessage,
          tabMessages);
    }
    // Only reached through a break. The message carries the resource name of the first missing
    // view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
