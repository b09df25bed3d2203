// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): what the engine tells the app.
// The engine calls the objects registered with cz.dorvezo.app.Application.listeners that implement these, on the
// main thread.
package cz.dorvezo.libsoftphone.support;

import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.InboundComposingInfo;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.network.Network;

public class Listeners {
	public interface OnNewMessage {
		void onNewMessage(MessageEvent event);
	}

	public interface OnComposingInfo {
		void onComposingInfo(InboundComposingInfo info);
	}

	public interface OnEventsChanged {
		void onEventsChanged(ChangedEvents changedEvents, ChangedStreams changedStreams);
	}

	public interface OnContactsChanged {
		void onContactsChanged(ContactSource source);
	}

	public interface OnCallStateChanged {
		void onCallStateChanged(CallEvent call, Call.State state);
	}

	public interface OnNetworkChangeDetected {
		void onNetworkChangeDetected(Network network);
	}
}
