// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): which event streams to fetch.
package cz.dorvezo.libsoftphone.event.history;

public class StreamQuery {
	/** Only the streams with these keys; null fetches all. */
	public String[] withStreamKeys;

	/** The stream that holds the call history. */
	public static String legacyCallHistoryStreamKey() {
		return "calls";
	}
}
