// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a call of the history; while it goes on, also a live call.
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;

public class CallEvent extends Event {
	/** How a call ended; a query's result mask has bit 1 << ordinal for each. */
	public enum Result {
		Answered, Missed, Rejected, Failed
	}

	/** Null until the call gets its first state. */
	Call.State state;
	boolean established;
	/** Null while the call goes on. */
	Result result;
	boolean video;
	boolean recording;
	boolean recordingProtected;

	CallEvent(String accountId, Direction direction, String remoteUri, Timestamp timestamp) {
		super(accountId, StreamQuery.legacyCallHistoryStreamKey(), direction, remoteUri, timestamp);
	}

	public RemoteUser getRemoteUser() {
		return getRemoteUser(0);
	}

	/** How the call ended, or null while it goes on. */
	public Result getResult() {
		return result;
	}

	public boolean hasRecording() {
		return recording;
	}

	public boolean hasRecordingProtected() {
		return recordingProtected;
	}
}
