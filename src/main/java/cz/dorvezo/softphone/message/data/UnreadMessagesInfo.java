/*
 * Wraps a list of unread messages and counts the distinct conversations among them once, at
 * construction, by collecting their stream keys in a set.
 */
package cz.dorvezo.softphone.message.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cz.dorvezo.libsoftphone.event.MessageEvent;

/** The unread incoming messages of all conversations, oldest first. */
public class UnreadMessagesInfo {
	private final List<MessageEvent> mMessages;
	private final int mConversationCount;

	public UnreadMessagesInfo(List<MessageEvent> messages) {
		// The list is kept as given, not copied, so later changes to it do not update the count.
		mMessages = messages;
		Set<String> streamKeys = new HashSet<>();
		for (MessageEvent message : messages) {
			streamKeys.add(message.getStreamKey());
		}
		mConversationCount = streamKeys.size();
	}

	/** The number of conversations with unread messages. */
	public int getConversationCount() {
		return mConversationCount;
	}

	public List<MessageEvent> getUnreadMessageList() {
		return mMessages;
	}

	/**
	 * True for exactly one conversation; an empty list gives 0 and so false.
	 */
	public boolean isOnlyOneConversationUnread() {
		return mConversationCount == 1;
	}
}
