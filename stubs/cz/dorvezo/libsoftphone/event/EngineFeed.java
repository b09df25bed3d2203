// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): not SDK API but the stand-in's
// one way in for what the network would deliver to the engine (messages, calls and their states, composing infos,
// network changes, contact changes), so that tests and tries can feed the app. Each delivery is stored as the engine
// would store it, and the listeners registered with cz.dorvezo.app.Application.listeners hear of it through the
// Listeners interfaces, later on the main thread (under Robolectric: shadowOf(getMainLooper()).idle()).
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.support.Listeners;

public final class EngineFeed {
	private EngineFeed() {
	}

	/**
	 * A message from remoteUri to the account arrives now: it is stored in the stream of the two (made when new), then
	 * OnEventsChanged and OnNewMessage tell of it.
	 */
	public static MessageEvent message(String accountId, String remoteUri, String body, EventAttachment... attachments) {
		MessageEvent message = new MessageEvent(accountId, EventStream.keyFor(accountId, remoteUri), Event.Direction.Incoming, remoteUri, body, attachments);
		EventStore.add(message);
		EventStore.tell(Listeners.OnNewMessage.class, l -> l.onNewMessage(message));
		return message;
	}

	/**
	 * A call of the account with remoteUri, started at the time (null: now); it reaches the engine with its first
	 * callState. Until then attribute, video and recorded add details.
	 */
	public static CallEvent call(String accountId, String remoteUri, Event.Direction direction, Timestamp time) {
		return new CallEvent(accountId, direction, remoteUri, time != null ? time : Timestamp.now());
	}

	/** A header that came with the call, e.g. "Diversion". */
	public static CallEvent attribute(CallEvent call, String name, String value) {
		call.attributes.put(name, value);
		return call;
	}

	/** The call offers video. */
	public static CallEvent video(CallEvent call) {
		call.video = true;
		return call;
	}

	/** The call has a recording, protected from deletion or not; when the call is stored, OnEventsChanged tells of it. */
	public static CallEvent recorded(CallEvent call, boolean isProtected) {
		call.recording = true;
		call.recordingProtected = isProtected;
		if (call.eventId != 0) {
			EventStore.changed(new long[] {call.eventId}, call.streamKey);
		}
		return call;
	}

	/**
	 * The call moves to the state (stored in the call history first when new; an ending state ends it as answered,
	 * missed, rejected or failed), then OnEventsChanged and OnCallStateChanged tell of it.
	 */
	public static void callState(CallEvent call, Call.State state) {
		EventStore.setCallState(call, state);
	}

	/** The party at remoteUri starts or stops typing to the account; OnComposingInfo tells of it. */
	public static InboundComposingInfo composing(String accountId, String remoteUri, boolean active) {
		EventStream stream = new EventStream(accountId, remoteUri);
		if (EventStream.load(stream.key) == null) {
			stream.save();
		}
		InboundComposingInfo info = EventStore.receiveComposingInfo(stream, active);
		EventStore.tell(Listeners.OnComposingInfo.class, l -> l.onComposingInfo(info));
		return info;
	}

	/** The device moved to the network; OnNetworkChangeDetected tells of it. */
	public static void network(Network network) {
		EventStore.tell(Listeners.OnNetworkChangeDetected.class, l -> l.onNetworkChangeDetected(network));
	}

	/** The contacts of the source changed; OnContactsChanged tells of it. */
	public static void contactsChanged(ContactSource source) {
		EventStore.tell(Listeners.OnContactsChanged.class, l -> l.onContactsChanged(source));
	}

	/** What the engine last sent to the stream's party about the user's typing, or null. */
	public static ComposingInfo sentComposingInfo(String streamKey) {
		return EventStore.sentComposingInfo(streamKey);
	}
}
