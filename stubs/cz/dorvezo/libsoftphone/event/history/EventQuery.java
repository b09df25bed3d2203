// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): which events to fetch or remove.
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.Event;

/** Unset fields (null, 0) match every event. */
public class EventQuery {
	/** Only events of this class. */
	public Class<? extends Event> eventType;
	/** Bits of the directions to match: 1 incoming, 2 outgoing. */
	public int directionMask;
	public String streamKey;
}
