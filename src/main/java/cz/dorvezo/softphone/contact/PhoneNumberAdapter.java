/*
 * Feeds a list view the phone numbers of one contact. The count and each row are read from the
 * contact's phone list on every call, and each row either rebinds a recycled view or inflates a
 * new one, then shows the number's label above its URI.
 */
package cz.dorvezo.softphone.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.dorvezo.contact.Contact;
import cz.dorvezo.gui.softphone.databinding.ContactInfoBinding;

/** The rows of a contact's phone numbers: the kind of number over the number. */
public class PhoneNumberAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Contact mContact;

	public PhoneNumberAdapter(Context context, Contact contact) {
		mInflater = LayoutInflater.from(context);
		mContact = contact;
	}

	@Override
	public int getCount() {
		return mContact.getPhones().size();
	}

	@Override
	public Contact.Phone getItem(int position) {
		return mContact.getPhones().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the phone list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound rather than inflated, so its views are looked up again each
		// time because no binding is kept in a tag.
		ContactInfoBinding binding = convertView == null ? ContactInfoBinding.inflate(mInflater, parent, false) : ContactInfoBinding.bind(convertView);
		binding.nameView.setText(getItem(position).label);
		binding.numberView.setText(getItem(position).uri);
		return binding.getRoot();
	}
}
