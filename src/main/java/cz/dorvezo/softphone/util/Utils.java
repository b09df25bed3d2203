package cz.dorvezo.softphone.util;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Activity;

/** The softphone's helpers. */
public final class Utils {
	private Utils() {
	}

	/** Whether texts name the account that a call or message belongs to (a setting, off by default). */
	public static boolean showAccountTitle() {
		Context context = AndroidUtil.getApplicationContext();
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getBoolean("showAccountTitle", false);
	}

	/** Whether none of the app's activities is in the foreground. */
	public static boolean isAppInBackground() {
		return !Activity.isAnyActive();
	}

	/** A notification id for a key such as a stream key: the same key always gives the same id. */
	public static int getUniqueIdFromString(String key) {
		return key.hashCode();
	}
}
