// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): an account's settings. Keys read by the engine: "id",
// "title", "selector" (push selector), "enabled" ("0": disabled), "dnd" ("1": do not disturb).
package cz.dorvezo.libsoftphone.account;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;

public class AccountXml {
	private final Xml mXml;

	/** A new account with the id; Instance.Registration.saveAccount stores it. */
	public AccountXml(String id) {
		this(new Xml());
		mXml.setChildValue("id", id);
	}

	private AccountXml(Xml xml) {
		mXml = xml;
	}

	public Xml getXml() {
		return mXml;
	}

	public String getString(String key) {
		return mXml.getChildValue(key);
	}

	/** Sets the value (null removes it); the stand-in has no other source of settings to merge it with. */
	public void mergeValue(String key, String value, MergeableNodeAttributes attributes) {
		mXml.setChildValue(key, value);
	}

	@Override
	public AccountXml clone() {
		return new AccountXml(mXml.copy());
	}
}
