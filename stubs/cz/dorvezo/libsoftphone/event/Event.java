// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): an event of the history (a call or a message).
package cz.dorvezo.libsoftphone.event;

import java.util.HashMap;
import java.util.Map;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;

public class Event {
	public enum Direction {
		Incoming, Outgoing
	}

	/** 0 until the store has it. */
	long eventId;
	final String accountId;
	final String streamKey;
	final Direction direction;
	Timestamp timestamp;
	private final RemoteUser[] mRemoteUsers;
	/** Header values that came with the event, e.g. "Diversion". */
	final Map<String, String> attributes = new HashMap<>();

	Event(String accountId, String streamKey, Direction direction, String remoteUri, Timestamp timestamp) {
		this.accountId = accountId;
		this.streamKey = streamKey;
		this.direction = direction;
		this.timestamp = timestamp;
		mRemoteUsers = new RemoteUser[] {new RemoteUser(remoteUri)};
	}

	public long getEventId() {
		return eventId;
	}

	public String getAccountId() {
		return accountId;
	}

	/** The title of the event's account, or null once the account is gone. */
	public String getAccountName() {
		AccountXml account = Instance.Registration.getAccount(accountId);
		return account != null ? account.getString("title") : null;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public Direction getDirection() {
		return direction;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public int getRemoteUserCount() {
		return mRemoteUsers.length;
	}

	public RemoteUser getRemoteUser(int index) {
		return mRemoteUsers[index];
	}
}
