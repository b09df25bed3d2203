// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): which call events to fetch or remove.
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.CallEvent;

/** Unset fields (null, 0) match every call event. */
public class CallEventQuery extends EventQuery {
	/** Bits of the results to match: 1 answered, 2 missed, 4 rejected, 8 failed; a call still going has none. */
	public int resultMask;
	/** Text that a remote user's address contains, in any case. */
	public String remoteUserPattern;
	public Boolean withRecording;
	public Boolean withRecordingProtected;
	/** Only these events; an empty array matches none. */
	public Long[] eventIds;

	public CallEventQuery() {
		eventType = CallEvent.class;
	}
}
