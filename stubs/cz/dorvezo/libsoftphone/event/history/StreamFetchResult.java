// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the event streams that a fetch found.
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.EventStream;

public class StreamFetchResult {
	public EventStream[] streams;
}
