// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): whether a party is typing in a stream.
package cz.dorvezo.libsoftphone.event;

public class ComposingInfo {
	public EventStream stream;
	public boolean active;
	final String accountId;

	public ComposingInfo(EventStream stream, String accountId) {
		this.stream = stream;
		this.accountId = accountId;
	}
}
