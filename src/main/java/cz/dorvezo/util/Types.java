package cz.dorvezo.util;

/** Conversions of loosely typed values, such as stream attributes and event transients. */
public final class Types {
	private Types() {
	}

	/** True for true, non-zero numbers and the texts "true", "yes" and "1"; the default for null. */
	public static boolean toBool(Object value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// longValue truncates, so 0.5 counts as false.
			return ((Number) value).longValue() != 0;
		}
		// Other values are compared by their trimmed text: " Yes " is true, "2" and "on" are
		// false.
		String text = value.toString().trim();
		return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equals("1");
	}

	/** The value's text, or null for null. */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
