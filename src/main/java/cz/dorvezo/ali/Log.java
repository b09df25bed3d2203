package cz.dorvezo.ali;

import java.util.Locale;

/** A logger for one class: its messages go to the Android log under the class's simple name. */
public class Log {
	public final String tag;

	public Log(Class<?> type) {
		// A nested class is tagged with its own name only, without the enclosing class.
		tag = type.getSimpleName();
	}

	public void debug(String format, Object... args) {
		android.util.Log.d(tag, format(format, args));
	}

	public void info(String format, Object... args) {
		android.util.Log.i(tag, format(format, args));
	}

	public void warning(String format, Object... args) {
		android.util.Log.w(tag, format(format, args));
	}

	public void error(String format, Object... args) {
		android.util.Log.e(tag, format(format, args));
	}

	/** Logs what must not happen. */
	public void fail(String format, Object... args) {
		android.util.Log.wtf(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		// With no arguments the text is logged as it is, so a '%' in it is not read as a format.
		// Locale.ROOT keeps numbers in the same form in every device language.
		return args.length == 0 ? format : String.format(Locale.ROOT, format, args);
	}
}
