package cz.dorvezo.softphone.util;

import cz.dorvezo.libsoftphone.data.ResolvedPeerAddress;
import cz.dorvezo.libsoftphone.event.EventStream;

import java.util.ArrayList;

/** Helpers of the softphone's screens. */
public final class Utils {
	private Utils() {
	}

	/**
	 * A phone number without its spaces, dashes, dots, slashes and brackets; anything that is not a phone number
	 * gives the fallback.
	 */
	public static String stripNumber(String number, String fallback) {
		if (number == null || !number.matches("\\+?[0-9*#][0-9*# ()./-]*"))
			return fallback;
		return number.replaceAll("[ ()./-]", "");
	}

	/**
	 * Adds to {@code streams} the stored streams of the keys and the account's streams with the contacts' numbers
	 * (made and stored when new), each once; either list may be null.
	 */
	public static void setupEventStreams(ArrayList<EventStream> streams, ArrayList<String> contactNumbers, ArrayList<String> streamKeys, String accountId) {
		if (streamKeys != null) {
			for (String key : streamKeys) {
				EventStream stream = EventStream.load(key);
				if (stream != null && !streams.contains(stream))
					streams.add(stream);
			}
		}
		if (contactNumbers != null) {
			for (String number : contactNumbers) {
				EventStream stream;
				try (ResolvedPeerAddress address = new ResolvedPeerAddress(number)) {
					stream = new EventStream(accountId, address.get());
				}
				if (EventStream.load(stream.key) == null)
					stream.save();
				if (!streams.contains(stream))
					streams.add(stream);
			}
		}
	}
}
