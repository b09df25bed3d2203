/*
 * List adapter that reads its rows straight from the loader's latest search results. It binds each
 * contact's name and comma-joined numbers into a row view, reusing recycled rows, and reports taps
 * through an optional listener.
 */
package cz.dorvezo.softphone.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.lifecycle.Lifecycle;

import cz.dorvezo.contact.Contact;
import cz.dorvezo.gui.softphone.databinding.ContactInfoBinding;
import cz.dorvezo.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The rows of the contacts a {@link ContactLoader} found: name and numbers; a tap reports the contact. */
public class ContactAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ContactLoader mContactLoader;
	private OnContactClicked mOnContactClicked;
	private boolean mShowActions = true;

	public ContactAdapter(Context context, Lifecycle lifecycle, ImageLoader imageLoader, ContactLoader contactLoader) {
		mInflater = LayoutInflater.from(context);
		mContactLoader = contactLoader;
	}

	/** Whether rows offer actions on the contact besides choosing it; the rows here offer none. */
	public void setShowActions(boolean showActions) {
		mShowActions = showActions;
	}

	public void setOnContactClicked(OnContactClicked onContactClicked) {
		mOnContactClicked = onContactClicked;
	}

	/**
	 * Count and items come from the loader on every call, so after a search replaces its list, the
	 * ListView must be notified before it redraws.
	 */
	@Override
	public int getCount() {
		return mContactLoader.getContacts().size();
	}

	@Override
	public Contact getItem(int position) {
		return mContactLoader.getContacts().get(position);
	}

	/**
	 * Ids are positions, not contact ids, so an id does not stay with a contact across searches.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInfoBinding binding = convertView == null ? ContactInfoBinding.inflate(mInflater, parent, false) : ContactInfoBinding.bind(convertView);
		Contact contact = getItem(position);
		List<String> numbers = new ArrayList<>();
		for (Contact.Phone phone : contact.getPhones())
			numbers.add(phone.uri);
		binding.nameView.setText(contact.getDisplayName());
		// Phones with uris "101" and "102" show as "101, 102"; a contact with no phones shows
		// empty text.
		binding.numberView.setText(TextUtils.join(", ", numbers));
		// Set again on every bind, so that a recycled row reports the contact it now shows; with a
		// null listener, the tap is ignored.
		binding.getRoot().setOnClickListener(v -> {
			if (mOnContactClicked != null)
				mOnContactClicked.onContactClicked(contact, ClickType.ITEM);
		});
		return binding.getRoot();
	}

	public enum ClickType {
		/** The row itself. */
		ITEM
	}

	public interface OnContactClicked {
		void onContactClicked(Contact contact, ClickType clickType);
	}
}
