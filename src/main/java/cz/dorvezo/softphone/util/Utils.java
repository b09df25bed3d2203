package cz.dorvezo.softphone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;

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

	/** Keeps the activity's task out of the recent apps, or shows it there again. */
	public static void setExcludeFromRecents(android.app.Activity activity, boolean exclude) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : manager.getAppTasks()) {
			if (task.getTaskInfo().taskId == activity.getTaskId()) {
				task.setExcludeFromRecents(exclude);
			}
		}
	}

	/** The width in pixels of the text drawn with the paint at that text size. */
	public static int getTextWidth(Paint paint, String text, float textSize) {
		Paint measure = new Paint(paint);
		measure.setTextSize(textSize);
		return (int) Math.ceil(measure.measureText(text));
	}
}
