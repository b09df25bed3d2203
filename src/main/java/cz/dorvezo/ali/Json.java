package cz.dorvezo.ali;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON value: a string, boolean, number, {@link Dict}, {@link Array} or null; read from and written as JSON text. */
public class Json {
	/**
	 * Only a String, Boolean, Number, Dict, Array or null is ever held.
	 */
	private final Object mValue;

	public Json(String value) {
		mValue = value;
	}

	public Json(boolean value) {
		mValue = value;
	}

	public Json(Array value) {
		mValue = value;
	}

	private Json(Object value) {
		mValue = value;
	}

	/** The value of JSON text, or null when the text is not JSON. */
	public static Json parse(String text) {
		try {
			// Only the first value of the text is read. RuntimeException is caught too, so every
			// tokener failure yields null instead of throwing.
			return fromParsed(new JSONTokener(text).nextValue());
		} catch (JSONException | RuntimeException e) {
			return null;
		}
	}

	private static Json fromParsed(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Dict dict = new Dict();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				dict.mItems.put(key, fromParsed(object.get(key)));
			}
			return new Json(dict);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Array result = new Array();
			for (int i = 0; i < array.length(); i++) {
				result.mItems.add(fromParsed(array.get(i)));
			}
			return new Json(result);
		}
		// JSONObject.NULL becomes a Java null, so the as… getters return null for a JSON null just
		// as for a value of another type.
		return new Json(value == JSONObject.NULL ? null : value);
	}

	public String asString() {
		return mValue instanceof String ? (String) mValue : null;
	}

	public Long asLong() {
		// Any number is truncated to a long, e.g. a parsed 2.9 gives 2.
		return mValue instanceof Number ? ((Number) mValue).longValue() : null;
	}

	public Boolean asBoolean() {
		return mValue instanceof Boolean ? (Boolean) mValue : null;
	}

	public Dict asDict() {
		return mValue instanceof Dict ? (Dict) mValue : null;
	}

	public Array asArray() {
		return mValue instanceof Array ? (Array) mValue : null;
	}

	private Object toOrgJson() {
		if (mValue instanceof Dict) {
			return ((Dict) mValue).toOrgJson();
		}
		if (mValue instanceof Array) {
			return ((Array) mValue).toOrgJson();
		}
		// A Java null goes back to JSONObject.NULL, because JSONObject.put with null removes the
		// name instead of writing a null.
		return mValue == null ? JSONObject.NULL : mValue;
	}

	/** A JSON object: names mapped to values, in the order they were put. */
	public static class Dict {
		/**
		 * Putting an existing name replaces its value but keeps its place in the order.
		 */
		private final Map<String, Json> mItems = new LinkedHashMap<>();

		/** The object of JSON text, or null when the text is not a JSON object. */
		public static Dict parse(String text) {
			Json json = Json.parse(text);
			return json == null ? null : json.asDict();
		}

		public void put(String name, String value) {
			mItems.put(name, new Json(value));
		}

		public void put(String name, long value) {
			mItems.put(name, new Json(value));
		}

		public void put(String name, Array value) {
			mItems.put(name, new Json(value));
		}

		public void put(String name, Dict value) {
			mItems.put(name, new Json(value));
		}

		/** The value under the name, or null when there is none. */
		public Json get(String name) {
			return mItems.get(name);
		}

		/** The JSON text, indented when pretty. */
		public String toString(boolean pretty) {
			try {
				// JSONException is checked. It is rethrown unchecked, so callers need not handle
				// it.
				return pretty ? toOrgJson().toString(2) : toOrgJson().toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		private JSONObject toOrgJson() {
			JSONObject object = new JSONObject();
			try {
				for (Map.Entry<String, Json> item : mItems.entrySet()) {
					// The whole tree is converted again on each call; nothing is cached.
					object.put(item.getKey(), item.getValue().toOrgJson());
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return object;
		}
	}

	/** A JSON array. */
	public static class Array implements Iterable<Json> {
		private final List<Json> mItems = new ArrayList<>();

		/**
		 * Only long values can be added to an array directly.
		 */
		public void add(long value) {
			mItems.add(new Json(value));
		}

		public int size() {
			return mItems.size();
		}

		@Override
		public Iterator<Json> iterator() {
			return mItems.iterator();
		}

		private JSONArray toOrgJson() {
			JSONArray array = new JSONArray();
			for (Json item : mItems) {
				array.put(item.toOrgJson());
			}
			return array;
		}
	}
}
