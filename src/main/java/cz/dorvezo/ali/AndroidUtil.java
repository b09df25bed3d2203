package cz.dorvezo.ali;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/** Static access to the app's context and resources; the Application gives it its context at the start. */
public final class AndroidUtil {
	/**
	 * Posts to the main thread, so any thread can use it to reach the views.
	 */
	public static final Handler handler = new Handler(Looper.getMainLooper());
	private static Context sContext;
	private static Activity sActivity;

	private AndroidUtil() {
	}

	/** A new application has no activity yet. */
	public static void init(Context context) {
		// The application context is kept, not the one passed in, so holding it statically does
		// not keep an activity alive.
		sContext = context.getApplicationContext();
		sActivity = null;
	}

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static void clearActivity(Activity activity) {
		// Only the current activity clears it. A newer activity may already have set itself in its
		// onResume before the old one is destroyed.
		if (sActivity == activity) {
			sActivity = null;
		}
	}

	/** The resumed activity when there is one, so that dialogs can be shown on it, else the application. */
	public static Context getContext() {
		// Before init has run, both are null.
		return sActivity != null ? sActivity : sContext;
	}

	public static Context getApplicationContext() {
		return sContext;
	}

	public static String getApplicationId() {
		return sContext.getPackageName();
	}

	public static <T> T getSystemService(Class<T> type) {
		return sContext.getSystemService(type);
	}

	public static Object getSystemService(String name) {
		return sContext.getSystemService(name);
	}

	public static int getDimension(int id) {
		// The pixel size is truncated toward zero, e.g. 12.7 px gives 12.
		return (int) sContext.getResources().getDimension(id);
	}

	/** A string, or for a plurals id the quantity string chosen by the first argument. */
	public static String getString(int id, Object... args) {
		Resources resources = sContext.getResources();
		if ("plurals".equals(resources.getResourceTypeName(id))) {
			// The first argument must be an Integer. It picks the plural form and is also a format
			// argument, e.g. (id, 3) with "%d files" gives "3 files".
			return resources.getQuantityString(id, (Integer) args[0], args);
		}
		// With no arguments the text is not formatted, so a lone '%' in it does not throw.
		return args.length == 0 ? resources.getString(id) : resources.getString(id, args);
	}

	public static Bitmap getBitmap(int drawableId) {
		Drawable drawable = ContextCompat.getDrawable(sContext, drawableId);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1. At least 1 keeps createBitmap from
		// throwing on a zero or negative size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static int getColor(int id) {
		return ContextCompat.getColor(sContext, id);
	}

	public static Drawable getDrawable(int id) {
		// Unlike the other getters, this uses getContext(), so the drawable takes the resumed
		// activity's theme when there is one.
		return ContextCompat.getDrawable(getContext(), id);
	}

	public static String[] getStringArray(int id) {
		return sContext.getResources().getStringArray(id);
	}

	public static InputStream getAsset(String name) throws IOException {
		return sContext.getAssets().open(name);
	}

	public static int getScreenWidth() {
		return sContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** Shows a toast of the string, long or short. */
	public static void toast(boolean longDuration, int id) {
		// Uses the application context, so a toast shows even with no activity.
		Toast.makeText(sContext, id, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Shows a toast of the text, long or short. */
	public static void toast(boolean longDuration, String text) {
		Toast.makeText(sContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** The id of the string of that name, or 0. */
	public static int getStringResIdByName(String name) {
		return sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
	}
}
