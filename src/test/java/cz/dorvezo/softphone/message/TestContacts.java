/*
 * Serves three fixed phone rows (two of them for one contact) to any query on the contacts
 * authority once installed. A query picks its matching mode from the URI prefix: phone lookup
 * matches on the end of the number, the phone filter matches on name or number text, and any other
 * URI returns every row. Only the requested columns are filled. Inserts, updates and deletes
 * change nothing.
 */
package cz.dorvezo.softphone.message;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The platform's contacts provider for the tests: a few contacts with numbers, serving the phone list, its filter
 * (name or number) and the phone lookup by number.
 */
public class TestContacts extends ContentProvider {
	/** id, name, number */
	private static final Object[][] PHONES = {
			{1L, "Alice Smith", "+420 111 222 333"},
			{2L, "Bob Jones", "+420 444 555 666"},
			{2L, "Bob Jones", "+420 777 888 999"},
	};

	/**
	 * Registers the provider under the contacts authority; lookups made before this call do not
	 * reach it.
	 */
	public static void install() {
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The two prefixes decide the mode; for any other URI the query stays empty, and because
		// every string contains the empty string, every row matches.
		boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
		boolean filter = uri.toString().startsWith(Phone.CONTENT_FILTER_URI.toString());
		String query = lookup || filter ? uri.getLastPathSegment().toLowerCase() : "";
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] phone : PHONES) {
			String number = ((String) phone[2]).replaceAll("[ ]", "");
			// Lookup compares the end of the number, with spaces removed on both sides, so a query
			// of 111222333 matches +420 111 222 333. The filter keeps its spaces and checks
			// whether the lower-cased name or the spaceless number contains it.
			boolean matches = lookup ? number.endsWith(query.replaceAll("[ ]", ""))
					: ((String) phone[1]).toLowerCase().contains(query) || number.contains(query);
			if (!matches)
				continue;
			// Each row follows the caller's projection; the contact id serves both the phone and
			// lookup id columns, the type is always mobile, and unknown columns are null.
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				switch (projection[i]) {
					case Phone.CONTACT_ID: case ContactsContract.PhoneLookup._ID: row[i] = phone[0]; break;
					case Phone.DISPLAY_NAME: row[i] = phone[1]; break;
					case Phone.NUMBER: row[i] = phone[2]; break;
					case Phone.TYPE: row[i] = Phone.TYPE_MOBILE; break;
					default: row[i] = null;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Write operations and MIME types are unsupported: they return null or zero and change
		// nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
