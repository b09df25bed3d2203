// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): where a contact comes from.
package cz.dorvezo.libsoftphone.contacts;

public enum ContactSource {
	/** The platform's contacts provider. */
	ADDRESS_BOOK
}
