package cz.dorvezo.contact;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;

/** A source of contacts that the contact lists can be limited to. */
public enum ContactFilter {
	ADDRESS_BOOK(R.string.contact_filter_address_book);

	private final int mLabel;

	ContactFilter(int label) {
		mLabel = label;
	}

	public CharSequence getLabel() {
		// Read on each call, so the label follows the current language.
		return AndroidUtil.getString(mLabel);
	}
}
