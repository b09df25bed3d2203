package cz.dorvezo.softphone.app;

import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;

/** The softphone's Application: sets up the app's parts when the process starts. */
public class SoftphoneApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FileStorageManager.get().onContextInitialized();
	}
}
