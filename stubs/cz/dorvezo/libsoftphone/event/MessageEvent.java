// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a message of a stream.
package cz.dorvezo.libsoftphone.event;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEvent extends Event {
	/** What the app notes on the event while it runs; never stored. */
	public final Map<String, Object> transients = new HashMap<>();
	private final String mBody;
	private final List<EventAttachment> mAttachments;

	MessageEvent(String accountId, String streamKey, Direction direction, String remoteUri, String body, EventAttachment[] attachments) {
		super(accountId, streamKey, direction, remoteUri, Timestamp.now());
		mBody = body;
		mAttachments = Arrays.asList(attachments);
	}

	public String getStreamKey() {
		return streamKey;
	}

	/** The stream as stored now. */
	public EventStream getStream() {
		return EventStream.load(streamKey);
	}

	public String getBody() {
		return mBody;
	}

	public int getAttachmentCount() {
		return mAttachments.size();
	}

	public EventAttachment getAttachmentAt(int index) {
		return mAttachments.get(index);
	}
}
