package cz.dorvezo.softphone.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo;

/** The texts that stand for events and conversations, and the unread messages. */
public final class MessageUtil {
	private MessageUtil() {
	}

	/** The remote party of the event as the user knows it: the contact's name, else its address. */
	public static String getEventAddress(Event event) {
		// Only the first remote user is used, so the event must have at least one.
		StreamParty party = event.getRemoteUser(0).toStreamParty();
		return TextUtils.isEmpty(party.displayName) ? party.getCurrentTransportUri() : party.displayName;
	}

	/** The conversation's name: the party of its newest event, or its key when it has none. */
	public static String getChatName(EventStream stream) {
		EventQuery query = new EventQuery();
		query.streamKey = stream.key;
		EventPaging paging = new EventPaging();
		// One event is enough, since only the newest one's party names the conversation.
		paging.limit = 1;
		EventFetchResult result = Instance.Events.fetch(query, paging);
		return result.events.length > 0 ? getEventAddress(result.events[0]) : stream.key;
	}

	/** The message's text, after the conversation's name when asked for. */
	public static String getAbbreviatedMessage(MessageEvent event, boolean withChatName) {
		String body = event.getBody() == null ? "" : event.getBody().toString();
		return withChatName ? getAbbreviatedMessage(getChatName(event.getStream()), body) : body;
	}

	public static String getAbbreviatedMessage(String sender, String content) {
		return String.format("%s: %s", sender, content);
	}

	/** The unread incoming messages of all conversations, oldest first; the stream that changed is among them. */
	public static UnreadMessagesInfo getUnreadMessages(String streamKey) {
		EventQuery query = new EventQuery();
		query.eventType = MessageEvent.class;
		query.directionMask = 1;
		// Newest first: each stream's unread messages are its first ones here.
		Map<String, Integer> unreadLeft = new HashMap<>();
		List<MessageEvent> unread = new ArrayList<>();
		for (Event event : Instance.Events.fetch(query).events) {
			MessageEvent message = (MessageEvent) event;
			// Each stream's unread count is read once, at its newest message, and then counted
			// down. With 2 unread, the stream's two newest messages are taken and its older ones
			// are skipped.
			Integer left = unreadLeft.get(message.getStreamKey());
			if (left == null) {
				left = message.getStream().getUnreadCount();
			}
			if (left > 0) {
				unread.add(message);
			}
			unreadLeft.put(message.getStreamKey(), left - 1);
		}
		// Turns the newest-first order into oldest first.
		Collections.reverse(unread);
		return new UnreadMessagesInfo(unread);
	}
}
