// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a party of a stream, with the contact it matches.
package cz.dorvezo.libsoftphone.event;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;

public class StreamParty {
	/** The matched contact, or null. */
	public ContactId contactId;
	/** The matched contact's name, or null. */
	public String displayName;
	private String mCurrentTransportUri;

	public String getCurrentTransportUri() {
		return mCurrentTransportUri;
	}

	public void setCurrentTransportUri(String transportUri) {
		mCurrentTransportUri = transportUri;
	}

	/**
	 * Looks the address's user part up among the phone numbers of the source's contacts (null: all sources, which are
	 * only the address book here) and takes the first match's id and name; without a match, or without the
	 * permission to read contacts, both stay null.
	 */
	public void match(ContactSource source) {
		contactId = null;
		displayName = null;
		Context context = AndroidUtil.getApplicationContext();
		if (mCurrentTransportUri == null || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		String user = mCurrentTransportUri.replaceFirst("^[a-zA-Z]+:", "").replaceFirst("@.*", "");
		if (user.isEmpty()) {
			return;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(user));
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				contactId = new ContactId(ContactSource.ADDRESS_BOOK, cursor.getLong(0));
				displayName = cursor.getString(1);
			}
		}
	}
}
