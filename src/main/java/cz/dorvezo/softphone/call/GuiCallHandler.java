package cz.dorvezo.softphone.call;

import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.softphone.app.NotificationHandler;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

/** Keeps the call notifications in step with the engine's call states and counts the missed calls. */
public class GuiCallHandler implements Listeners.OnCallStateChanged {
	/**
	 * Set by init; getInstance returns null until init has run.
	 */
	private static GuiCallHandler sInstance;
	private final NotificationHandler mNotificationHandler;

	private GuiCallHandler(NotificationHandler notificationHandler) {
		mNotificationHandler = notificationHandler;
	}

	/** Creates the handler and registers it for the engine's call states. */
	public static void init(NotificationHandler notificationHandler) {
		// Each call creates and registers a new handler, and getInstance then returns only the
		// latest one.
		sInstance = new GuiCallHandler(notificationHandler);
		Application.listeners.register(sInstance);
	}

	public static GuiCallHandler getInstance() {
		return sInstance;
	}

	@Override
	public void onCallStateChanged(CallEvent call, Call.State state) {
		// The count goes up before doNotification runs, so the notification code sees the new
		// value.
		if (state == Call.State.IncomingMissed) {
			SoftphoneGuiContext.instance().missedCount.set(SoftphoneGuiContext.instance().missedCount.get() + 1);
		}
		mNotificationHandler.doNotification(call, state);
	}

	public void cancelMissedCallNotification() {
		mNotificationHandler.cancelNotification(NotificationHandler.ID_MISSED_CALL);
	}
}
