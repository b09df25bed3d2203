// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a conversation: the events of one account with one party (or the call history), with the time up to
// which the user has seen them.
package cz.dorvezo.libsoftphone.event;

public class EventStream {
	public final String key;
	final String accountId;
	final String remoteUri;
	/** Null until the user has seen the stream. */
	Timestamp lastSeen;

	/** The stream of the account with the party at remoteUri, as a new copy; save() stores it when it is new. */
	public EventStream(String accountId, String remoteUri) {
		this(keyFor(accountId, remoteUri), accountId, remoteUri, null);
	}

	EventStream(String key, String accountId, String remoteUri, Timestamp lastSeen) {
		this.key = key;
		this.accountId = accountId;
		this.remoteUri = remoteUri;
		this.lastSeen = lastSeen;
	}

	static String keyFor(String accountId, String remoteUri) {
		return accountId + "/" + remoteUri;
	}

	/** A copy of the stored stream, or null. */
	public static EventStream load(String key) {
		return EventStore.stream(key);
	}

	/** The stream's settings (e.g. "notify"); nothing in the app sets any, so there are none. */
	public String getAttribute(String name) {
		return null;
	}

	/** The incoming messages and missed calls later than this copy's last-seen time. */
	public int getUnreadCount() {
		return EventStore.unreadCount(key, lastSeen);
	}

	public void setLastSeenTimestamp(Timestamp timestamp) {
		lastSeen = timestamp;
	}

	public void setLastSeenNow() {
		lastSeen = Timestamp.now();
	}

	/** Stores the stream (its last-seen time); the listeners hear that the stream changed. */
	public void save() {
		EventStore.saveStream(this);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EventStream && key.equals(((EventStream) other).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
