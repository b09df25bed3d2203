// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): an address the user typed, resolved to the form the engine
// dials and compares.
package cz.dorvezo.libsoftphone.data;

public class ResolvedPeerAddress implements AutoCloseable {
	private final String mCanonical;

	/** A phone number loses its spaces, dashes, dots and brackets; any other address is trimmed and lower-cased. */
	public ResolvedPeerAddress(String address) {
		String trimmed = address.trim();
		mCanonical = trimmed.matches("\\+?[0-9 ()./-]+") ? trimmed.replaceAll("[ ()./-]", "") : trimmed.toLowerCase();
	}

	public String get() {
		return mCanonical;
	}

	/** The address without a "sip:"-like scheme and without the domain. */
	public String getHumanReadable() {
		return mCanonical.replaceFirst("^[a-z]+:", "").replaceFirst("@.*", "");
	}

	@Override
	public void close() {
	}
}
