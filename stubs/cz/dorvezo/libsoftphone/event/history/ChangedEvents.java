// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the events that were added, changed or removed.
package cz.dorvezo.libsoftphone.event.history;

public class ChangedEvents {
	public long[] eventIds;
}
