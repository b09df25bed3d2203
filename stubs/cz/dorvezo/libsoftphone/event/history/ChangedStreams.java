// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the streams whose events or read state changed.
package cz.dorvezo.libsoftphone.event.history;

public class ChangedStreams {
	public String[] streamKeys;
}
