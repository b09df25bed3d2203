package cz.dorvezo.contact;

import android.view.Menu;

/** The contact filters offered to the user: one per contact source, in a menu. */
public final class ContactFilterHelper {
	private ContactFilterHelper() {
	}

	/** The filter the lists start with: the first source. */
	public static ContactFilter getCurrentContactFilter() {
		return ContactFilter.values()[0];
	}

	/** Whether there is more than one source to choose from. */
	public static boolean isMultipleContactSources() {
		return ContactFilter.values().length > 1;
	}

	/** Adds an item per filter; its id is the filter's ordinal. */
	public static void populateMenu(Menu menu) {
		// Both the item id and its order are the ordinal, so the menu keeps the enum order.
		for (ContactFilter filter : ContactFilter.values())
			menu.add(Menu.NONE, filter.ordinal(), filter.ordinal(), filter.getLabel());
	}

	public static ContactFilter filterFromMenuItemId(int itemId) {
		// Only ids made by populateMenu are valid. Any other id throws
		// ArrayIndexOutOfBoundsException.
		return ContactFilter.values()[itemId];
	}
}
