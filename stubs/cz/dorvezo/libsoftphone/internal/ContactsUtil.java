// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): contact helpers.
package cz.dorvezo.libsoftphone.internal;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import cz.dorvezo.ali.AndroidUtil;

public class ContactsUtil {
	/** The lookup URI of the address-book contact with that id, or its plain content URI when the provider gives none. */
	public static String getLookupUri(long contactId) {
		Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Uri lookup = Contacts.getLookupUri(AndroidUtil.getApplicationContext().getContentResolver(), contact);
		return (lookup != null ? lookup : contact).toString();
	}
}
