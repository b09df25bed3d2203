package cz.dorvezo.content;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.ali.AndroidUtil;

/** The GUI's settings, kept in the app's shared preferences; the app's own context adds its settings. */
public class GuiContext {
	protected static GuiContext sInstance;

	public static GuiContext instance() {
		return sInstance;
	}

	protected static SharedPreferences getPreferences() {
		Context context = AndroidUtil.getApplicationContext();
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/** One setting: its stored value, or the default while none is stored. */
	public static class Setting<T> {
		private final String mKey;
		private final T mDefault;

		public Setting(String key, T defaultValue) {
			mKey = key;
			mDefault = defaultValue;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			Object value = getPreferences().getAll().get(mKey);
			return value != null ? (T) value : mDefault;
		}

		public void set(T value) {
			SharedPreferences.Editor editor = getPreferences().edit();
			if (value instanceof Boolean) {
				editor.putBoolean(mKey, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(mKey, (Integer) value);
			} else {
				editor.putString(mKey, value == null ? null : value.toString());
			}
			editor.apply();
		}
	}
}
