package cz.dorvezo.softphone.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cz.dorvezo.contact.Contact;
import cz.dorvezo.contact.ContactFilter;
import cz.dorvezo.contact.ContactFilterHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds contacts with phone numbers in the platform's contacts provider, by name or number, and tells its
 * listener when a search has new results.
 */
public class ContactLoader {
	private static final String[] PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL};

	private final Context mContext;
	private ContactFilter mFilter = ContactFilterHelper.getCurrentContactFilter();
	private List<Contact> mContacts = new ArrayList<>();
	private Runnable mListener;

	public ContactLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setListener(Runnable listener) {
		mListener = listener;
	}

	/** Limits the following searches to the filter's source. */
	public void setGuiFilter(ContactFilter filter) {
		mFilter = filter;
	}

	/** The contacts found by the last search. */
	public List<Contact> getContacts() {
		return mContacts;
	}

	/**
	 * Finds at most {@code limit} contacts whose name or number matches the query (all contacts for an empty
	 * query), sorted by name. Finds none without the permission to read contacts.
	 */
	public void searchContacts(String query, int limit) {
		List<Contact> contacts = new ArrayList<>();
		// Other sources, or no READ_CONTACTS permission, give an empty result, and the listener
		// still runs.
		if (mFilter == ContactFilter.ADDRESS_BOOK && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			// The filter URI matches a name or a number, and Uri.encode keeps spaces or slashes in
			// the query from breaking the path.
			Uri uri = TextUtils.isEmpty(query) ? Phone.CONTENT_URI : Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query));
			try (Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, Phone.DISPLAY_NAME + " ASC")) {
				// The provider gives one row per number, so rows are merged by CONTACT_ID;
				// LinkedHashMap keeps the cursor's name order.
				Map<Long, Contact> byId = new LinkedHashMap<>();
				// query may return null, which counts as no rows.
				while (cursor != null && cursor.moveToNext()) {
					long id = cursor.getLong(0);
					Contact contact = byId.get(id);
					if (contact == null) {
						// Once the limit is reached, new contacts are skipped, but later rows
						// still add numbers to the contacts already kept. Example: with limit 2,
						// the first two contact ids keep all their phones. A limit of 0 finds
						// none.
						if (byId.size() == limit)
							continue;
						contact = new Contact(cursor.getString(1));
						byId.put(id, contact);
					}
					// For a custom type, the LABEL column gives the label.
					CharSequence label = Phone.getTypeLabel(mContext.getResources(), cursor.getInt(3), cursor.getString(4));
					contact.getPhones().add(new Contact.Phone(cursor.getString(2), label));
				}
				contacts.addAll(byId.values());
			}
		}
		// The list is replaced rather than cleared, so lists handed out earlier keep their
		// contents.
		mContacts = contacts;
		if (mListener != null)
			mListener.run();
	}
}
