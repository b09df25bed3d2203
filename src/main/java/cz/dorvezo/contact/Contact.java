package cz.dorvezo.contact;

import java.util.ArrayList;
import java.util.List;

/** A contact of the address book: its name and phone numbers. */
public class Contact {
	private final String mDisplayName;
	/**
	 * Filled through getPhones, which returns this list itself.
	 */
	private final List<Phone> mPhones = new ArrayList<>();

	public Contact(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public List<Phone> getPhones() {
		return mPhones;
	}

	/** One number of the contact, with the label of its kind (mobile, work, …). */
	public static class Phone {
		public final String uri;
		public final CharSequence label;

		public Phone(String uri, CharSequence label) {
			this.uri = uri;
			this.label = label;
		}
	}
}
