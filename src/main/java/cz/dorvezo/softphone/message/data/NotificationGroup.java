/*
 * Holds what one grouped message notification needs: the inbox style its lines go into, the title,
 * the text, the stream key and an optional party. It also keeps a message count that starts at 1
 * and rises by one with each incrementCount.
 */
package cz.dorvezo.softphone.message.data;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cz.dorvezo.libsoftphone.event.StreamParty;

/** The messages of one conversation (or one meeting participant) gathered into one notification. */
public class NotificationGroup {
	private final NotificationCompat.InboxStyle mStyle;
	private final String mTitle;
	private final String mText;
	private final String mStreamKey;
	private final StreamParty mStreamParty;
	/**
	 * Starts at 1 because a group is made for its first message.
	 */
	private int mCount = 1;

	public NotificationGroup(NotificationCompat.InboxStyle style, String title, String text, String streamKey, @Nullable StreamParty streamParty) {
		mStyle = style;
		mTitle = title;
		mText = text;
		mStreamKey = streamKey;
		mStreamParty = streamParty;
	}

	public void incrementCount() {
		mCount++;
	}

	public NotificationCompat.InboxStyle getStyle() {
		return mStyle;
	}

	public String getStreamKey() {
		return mStreamKey;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public StreamParty getStreamParty() {
		return mStreamParty;
	}
}
