package cz.dorvezo.softphone.call;

import android.app.NotificationManager;

import cz.dorvezo.ali.AndroidUtil;

/** The app's side of the calls. */
public class GuiCallHandler {
	/** The id of the missed-call notification. */
	private static final int ID_MISSED_CALL = 200;
	private static final GuiCallHandler sInstance = new GuiCallHandler();

	public static GuiCallHandler getInstance() {
		return sInstance;
	}

	public void cancelMissedCallNotification() {
		AndroidUtil.getSystemService(NotificationManager.class).cancel(ID_MISSED_CALL);
	}
}
