package cz.dorvezo.softphone.message.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Who is typing, per stream key. An entry that stopped stays, marked inactive, until clearInactive, so the
 * observers told in between see the stop.
 */
public class TypingStatusInfo {
	private final Map<String, Boolean> mTyping = new HashMap<>();

	/** Marks every stream as not typing. */
	public void reset() {
		// Entries are kept as inactive, so observers see the stop and a later clearInactive drops
		// them all.
		for (Map.Entry<String, Boolean> entry : mTyping.entrySet())
			entry.setValue(false);
	}

	public void setTyping(String streamKey, boolean active) {
		mTyping.put(streamKey, active);
	}

	/** Forgets the streams that are not typing. */
	public void clearInactive() {
		for (Iterator<Boolean> it = mTyping.values().iterator(); it.hasNext(); )
			if (!it.next())
				it.remove();
	}

	/** Whether the other side of the stream is typing: what the conversation screen shows. */
	public boolean isTyping(String streamKey) {
		// An unknown stream reads as false, the same as a stopped one.
		return Boolean.TRUE.equals(mTyping.get(streamKey));
	}
}
