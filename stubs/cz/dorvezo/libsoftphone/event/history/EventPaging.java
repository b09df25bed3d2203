// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): one page of a fetch.
package cz.dorvezo.libsoftphone.event.history;

public class EventPaging {
	/** The number of matching events to skip, newest first. */
	public int offset;
	/** The most events to return; 0 returns all. */
	public int limit;
}
