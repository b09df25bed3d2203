// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a message of a stream.
package cz.dorvezo.libsoftphone.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEvent extends Event {
	/** What the app notes on the event while it runs; never stored. */
	public final Map<String, Object> transients = new HashMap<>();
	private final String mBody;
	final List<EventAttachment> attachments;

	MessageEvent(String accountId, String streamKey, Direction direction, String remoteUri, String body, EventAttachment[] attachments) {
		super(accountId, streamKey, direction, remoteUri, Timestamp.now());
		mBody = body;
		this.attachments = new ArrayList<>(Arrays.asList(attachments));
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
		return attachments.size();
	}

	public EventAttachment getAttachmentAt(int index) {
		return attachments.get(index);
	}
}
