// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the party at the other end of an event.
package cz.dorvezo.libsoftphone.event;

public class RemoteUser {
	private final String mTransportUri;

	RemoteUser(String transportUri) {
		mTransportUri = transportUri;
	}

	public String getTransportUri() {
		return mTransportUri;
	}

	/** The party with this address, matched against the contacts. */
	public StreamParty toStreamParty() {
		StreamParty party = new StreamParty();
		party.setCurrentTransportUri(mTransportUri);
		party.match(null);
		return party;
	}
}
