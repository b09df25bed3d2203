// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the engine's entry points.
package cz.dorvezo.libsoftphone;

import java.util.LinkedHashMap;
import java.util.Map;

import cz.dorvezo.libsoftphone.account.AccountXml;

public final class Instance {
	private Instance() {
	}

	public static final class Registration {
		private static final Map<String, AccountXml> sAccounts = new LinkedHashMap<>();

		/** Stores a copy of the account under its "id", replacing the stored one. */
		public static synchronized void saveAccount(AccountXml account) {
			sAccounts.put(account.getString("id"), account.clone());
		}

		/** A copy of the first account, or null. */
		public static synchronized AccountXml getDefaultAccount() {
			return sAccounts.isEmpty() ? null : sAccounts.values().iterator().next().clone();
		}
	}
}
