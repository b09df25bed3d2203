package cz.dorvezo.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;

/** The app's theme: its colours by key, "@name" being the colour resource of that name. */
public final class Theme {
	private Theme() {
	}

	public static int getColor(String key) {
		Context context = AndroidUtil.getApplicationContext();
		int id = context.getResources().getIdentifier(key.substring(1), "color", context.getPackageName());
		return ContextCompat.getColor(context, id);
	}
}
