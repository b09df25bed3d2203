// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the events that a fetch found.
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.Event;

public class EventFetchResult {
	/** The page of matching events, newest first. */
	public Event[] events;
	/** The number of all matching events, whatever the paging. */
	public int totalCount;
}
