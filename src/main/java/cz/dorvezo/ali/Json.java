package cz.dorvezo.ali;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON value: a string, a boolean, a number, a dictionary or an array. */
public class Json {
	private final Object mValue;

	private Json(Object value) {
		mValue = value;
	}

	public Json(String value) {
		this((Object) value);
	}

	public Json(boolean value) {
		this((Object) value);
	}

	public String asString() {
		return mValue instanceof String ? (String) mValue : null;
	}

	public Dict asDict() {
		return mValue instanceof Dict ? (Dict) mValue : null;
	}

	public Array asArray() {
		return mValue instanceof Array ? (Array) mValue : null;
	}

	private static Object wrap(Object parsed) throws JSONException {
		if (parsed instanceof JSONObject) {
			JSONObject object = (JSONObject) parsed;
			Dict dict = new Dict();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				dict.mValues.put(key, new Json(wrap(object.get(key))));
			}
			return dict;
		}
		if (parsed instanceof JSONArray) {
			JSONArray array = (JSONArray) parsed;
			Array result = new Array();
			for (int i = 0; i < array.length(); i++) {
				result.mValues.add(new Json(wrap(array.get(i))));
			}
			return result;
		}
		if (parsed instanceof Integer) {
			return ((Integer) parsed).longValue();
		}
		return parsed == JSONObject.NULL ? null : parsed;
	}

	private static Object unwrap(Object value) throws JSONException {
		if (value instanceof Dict) {
			JSONObject object = new JSONObject();
			for (Map.Entry<String, Json> entry : ((Dict) value).mValues.entrySet()) {
				object.put(entry.getKey(), unwrap(entry.getValue().mValue));
			}
			return object;
		}
		if (value instanceof Array) {
			JSONArray array = new JSONArray();
			for (Json item : (Array) value) {
				array.put(unwrap(item.mValue));
			}
			return array;
		}
		return value == null ? JSONObject.NULL : value;
	}

	/** A dictionary of JSON values. */
	public static class Dict {
		private final Map<String, Json> mValues = new LinkedHashMap<>();

		/** The dictionary written in the text, or null. */
		public static Dict parse(String text) {
			try {
				return (Dict) wrap(new JSONObject(text));
			} catch (JSONException e) {
				return null;
			}
		}

		public Json get(String key) {
			return mValues.get(key);
		}

		public void put(String key, String value) {
			mValues.put(key, new Json(value));
		}

		public void put(String key, long value) {
			mValues.put(key, new Json((Object) value));
		}

		public void put(String key, Array value) {
			mValues.put(key, new Json(value));
		}

		public void put(String key, Dict value) {
			mValues.put(key, new Json(value));
		}

		/** The JSON text, indented or on one line. */
		public String toString(boolean pretty) {
			try {
				JSONObject object = (JSONObject) unwrap(this);
				return pretty ? object.toString(2) : object.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An array of JSON values. */
	public static class Array implements Iterable<Json> {
		private final List<Json> mValues = new ArrayList<>();

		public void add(long value) {
			mValues.add(new Json((Object) value));
		}

		public int size() {
			return mValues.size();
		}

		@Override
		public Iterator<Json> iterator() {
			return mValues.iterator();
		}
	}
}
