// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): an account's settings.
package cz.dorvezo.libsoftphone.account;

import java.util.LinkedHashMap;
import java.util.Map;

import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;

public class AccountXml {
	private final Map<String, String> mValues = new LinkedHashMap<>();

	/** A new account with the id; Instance.Registration.saveAccount stores it. */
	public AccountXml(String id) {
		mValues.put("id", id);
	}

	public String getString(String key) {
		return mValues.get(key);
	}

	public void mergeValue(String key, String value, MergeableNodeAttributes attributes) {
		mValues.put(key, value);
	}

	@Override
	public AccountXml clone() {
		AccountXml copy = new AccountXml(null);
		copy.mValues.putAll(mValues);
		return copy;
	}
}
