package cz.dorvezo.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;

/** The app's theme: colours and drawables named "@name" after their resources. */
public final class Theme {
	private Theme() {
	}

	private static int getId(String key, String type) {
		Context context = AndroidUtil.getApplicationContext();
		return context.getResources().getIdentifier(key.substring(1), type, context.getPackageName());
	}

	/** The colour, or null if the theme has none of that name. */
	public static Integer getColor(String key) {
		int id = getId(key, "color");
		return id == 0 ? null : AndroidUtil.getColor(id);
	}

	/** The drawable, or null if the theme has none of that name. */
	public static Drawable getDrawable(String key) {
		int id = getId(key, "drawable");
		return id == 0 ? null : AndroidUtil.getDrawable(id);
	}
}
