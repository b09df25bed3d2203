// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the identity of a contact.
package cz.dorvezo.libsoftphone.contacts;

public class ContactId {
	public final ContactSource source;
	/** For ADDRESS_BOOK, the contact's ContactsContract.Contacts._ID. */
	public final long id;

	public ContactId(ContactSource source, long id) {
		this.source = source;
		this.id = id;
	}
}
