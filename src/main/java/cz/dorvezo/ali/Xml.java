package cz.dorvezo.ali;

import java.util.LinkedHashMap;
import java.util.Map;

/** An XML element of settings: the text values of its child elements, by name. */
public class Xml {
	/**
	 * Setting an existing name keeps its place among the children.
	 */
	private final Map<String, String> mChildValues = new LinkedHashMap<>();

	/** The text of the child element of that name, or null when there is none. */
	public String getChildValue(String name) {
		return mChildValues.get(name);
	}

	/** Sets the text of the child element of that name; null removes the child. */
	public void setChildValue(String name, String value) {
		if (value == null) {
			mChildValues.remove(name);
		} else {
			mChildValues.put(name, value);
		}
	}

	public Xml copy() {
		Xml copy = new Xml();
		// The values are strings, so copying the map lets the copy and the original change
		// independently.
		copy.mChildValues.putAll(mChildValues);
		return copy;
	}
}
