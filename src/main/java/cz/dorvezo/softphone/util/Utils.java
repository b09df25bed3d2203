package cz.dorvezo.softphone.util;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;

/** The softphone's helpers. */
public final class Utils {
	private static final Log LOG = new Log(Utils.class);

	private Utils() {
	}

	/** The conversation of the default account with the party. */
	public static EventStream getEventStream(StreamParty party) {
		return new EventStream(Instance.Registration.getDefaultAccountId(), party.getCurrentTransportUri());
	}

	/** Calls the number or address from the account; origin names the screen the call was started from. */
	public static void performCallFromAccount(String number, DialActionSet dialActionSet, String origin, ContactId contactId,
			String accountId) {
		LOG.info("Call from %s with account %s", origin, accountId);
		if (Instance.Calls.newCall(accountId, number, dialActionSet) == null) {
			AndroidUtil.toast(false, R.string.call_failed);
		}
	}

	/** Calls the number or address from the default account. */
	public static void performCallAction(String number, DialActionSet dialActionSet, String origin, ContactId contactId) {
		String accountId = Instance.Registration.getDefaultAccountId();
		if (accountId == null) {
			displayNoAccountToast();
		} else {
			performCallFromAccount(number, dialActionSet, origin, contactId, accountId);
		}
	}

	public static void displayNoAccountToast() {
		AndroidUtil.toast(true, R.string.no_account);
	}
}
