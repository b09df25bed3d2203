package cz.dorvezo.softphone.app;

import android.os.Build;

import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.message.handler.MessageHandler;

/** The softphone's Application: sets up the app's parts when the process starts. */
public class SoftphoneApplication extends Application {
	private static NotificationHandler sNotificationHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		FileStorageManager.get().onContextInitialized();
		sNotificationHandler = new NotificationHandler();
		sNotificationHandler.updateNotificationAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only from Android O.
			sNotificationHandler.updateNotificationChannel();
		}
		// The call and message handlers share the one NotificationHandler, so it is made first.
		GuiCallHandler.init(sNotificationHandler);
		MessageHandler.init(sNotificationHandler);
	}

	/** The one NotificationHandler, created at the start. */
	public static NotificationHandler getNotificationHandler() {
		// Null before onCreate has run.
		return sNotificationHandler;
	}
}
