package cz.dorvezo.content;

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
		sInstance = this;
	}

	public static synchronized GuiContext instance() {
		if (sInstance == null) {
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
}
