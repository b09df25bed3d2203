// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): whether the remote party is typing in a stream.
package cz.dorvezo.libsoftphone.event;

public class InboundComposingInfo extends ComposingInfo {
	InboundComposingInfo(EventStream stream, String accountId, boolean active) {
		super(stream, accountId);
		this.active = active;
	}
}
