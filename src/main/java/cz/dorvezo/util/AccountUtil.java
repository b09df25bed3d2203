package cz.dorvezo.util;

import android.text.TextUtils;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;

/** An account's settings, read from its XML. */
public final class AccountUtil {
	private AccountUtil() {
	}

	/** Whether the account shows the Diversion header of outgoing and missed calls ("showDiversionHeader" is "1"). */
	public static boolean isAccountLevelDiversionHeaderEnabled(String accountId) {
		// Only exactly "1" turns it on; any other value, or none, leaves it off.
		return "1".equals(getValue(accountId, "showDiversionHeader"));
	}

	/** How much message notifications reveal: "none", "sender" or "full" (the default). */
	public static String getMessagePreviewMode(String accountId) {
		String mode = getValue(accountId, "messagePreviewMode");
		// A missing or empty value gives "full"; any other value is passed on unchecked.
		return TextUtils.isEmpty(mode) ? "full" : mode;
	}

	/** The value of one of the account's settings, or null. */
	public static String getValue(String accountId, String name) {
		// A null id or an unknown account gives null without reading any XML.
		AccountXml account = accountId == null ? null : Instance.Registration.getAccount(accountId);
		return account == null ? null : account.getXml().getChildValue(name);
	}
}
