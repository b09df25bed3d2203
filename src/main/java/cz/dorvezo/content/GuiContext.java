package cz.dorvezo.content;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.filestorage.FilePathManager;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;

/**
 * The app's settings and state that its screens share. There is one: the app's own subclass (e.g.
 * SoftphoneGuiContext) once made, else a plain one.
 */
public class GuiContext {
	private static GuiContext sInstance;

	protected GuiContext() {
		// The newest instance made becomes the one instance() returns. A subclass made before the
		// first call therefore takes the plain one's place.
		sInstance = this;
	}

	public static synchronized GuiContext instance() {
		if (sInstance == null) {
			// The constructor stores it in sInstance.
			new GuiContext();
		}
		return sInstance;
	}

	/** Where the engine keeps the backup of the event history: in the app's base directory, outside the cache. */
	public String getEventHistoryBackupFilePath() {
		return FilePathManager.constructPath(FileStorageManager.get().getBaseDirectory(), "event_history.backup");
	}

	/** Puts the event history of the backup back into the engine; false when the backup can't be read. */
	public boolean restoreEventHistory() {
		return Instance.Events.restore(getEventHistoryBackupFilePath());
	}

	protected static SharedPreferences getPreferences() {
		Context context = AndroidUtil.getApplicationContext();
		// "<package>_preferences" in private mode is the file the default shared preferences use,
		// so these settings are shared with the preference screens.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/** One setting, kept in the app's shared preferences: its stored value, or the default while none is stored. */
	public static class Setting<T> {
		private final String mKey;
		private final T mDefault;

		public Setting(String key, T defaultValue) {
			mKey = key;
			mDefault = defaultValue;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			// getAll returns the value in its stored type without naming it. The cast is
			// unchecked, so a wrong T only fails where the caller uses the value.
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
				// Other types are stored as their toString and read back as String. Null removes
				// the key, so get returns the default again.
				editor.putString(mKey, value == null ? null : value.toString());
			}
			// apply changes the in-memory preferences at once and writes them to disk in the
			// background.
			editor.apply();
		}
	}
}
