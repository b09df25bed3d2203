package cz.dorvezo.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's theme: colours and drawables by key, "@name" naming the app's resource of that name, so that a theme
 * (a resource overlay or configuration) decides them.
 */
public final class Theme {
	private Theme() {
	}

	/** The colour of the key, or null when the theme has none. */
	public static Integer getColor(String key) {
		Context context = AndroidUtil.getContext();
		int id = getId(context, key, "color");
		return id != 0 ? ContextCompat.getColor(context, id) : null;
	}

	/** The drawable of the key, or null when the theme has none. */
	public static Drawable getDrawable(String key) {
		Context context = AndroidUtil.getContext();
		int id = getId(context, key, "drawable");
		return id != 0 ? ContextCompat.getDrawable(context, id) : null;
	}

	private static int getId(Context context, String key, String type) {
		// Drops the leading "@", so "@accent" looks up the resource "accent" of the type in the
		// app's package. getIdentifier gives 0 when there is none, which the callers turn into
		// null.
		return context.getResources().getIdentifier(key.substring(1), type, context.getPackageName());
	}
}
