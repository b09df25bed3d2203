package cz.dorvezo.softphone.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cz.dorvezo.libsoftphone.event.Event;

/**
 * Gathers bursts of incoming events into one notification. The first event of a burst waits the current
 * delay; the events that come meanwhile replace it, and the newest is notified when the delay ends. After
 * {@code notificationsPerDelay} notifications at one delay the next, longer delay applies, so a flood of
 * events notifies ever more rarely. Once a whole delay passes after a notification with no event, the
 * delays start again from the first.
 */
public abstract class NotifyTimeOutFilter {
	private final int[] mDelays;
	private final int mNotificationsPerDelay;
	/**
	 * All state is touched only on the main thread through this handler, so no locking is needed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNotify = this::notifyPending;

	private Event mPending;
	private int mLevel;
	private int mNotifiedAtLevel;
	private long mLastNotified;

	public NotifyTimeOutFilter(int[] delaysMs, int notificationsPerDelay) {
		// Kept as given, not copied; it must hold at least one delay.
		mDelays = delaysMs;
		mNotificationsPerDelay = notificationsPerDelay;
	}

	public abstract void doNotification(Event event);

	public void onIncomingNotification(Event event) {
		mHandler.post(() -> {
			boolean waiting = mPending != null;
			mPending = event;
			// A timer is already running; the newer event only replaces the pending one.
			if (waiting)
				return;
			// With delays {1000, 5000} and 3 per delay, a steady flood notifies 3 times a second
			// apart, then every 5 s; a 5 s quiet returns to 1000.
			if (SystemClock.uptimeMillis() - mLastNotified >= mDelays[mLevel]) {
				mLevel = 0;
				mNotifiedAtLevel = 0;
			}
			mHandler.postDelayed(mNotify, mDelays[mLevel]);
		});
	}

	private void notifyPending() {
		Event event = mPending;
		mPending = null;
		mLastNotified = SystemClock.uptimeMillis();
		// Past the last delay, the level stays at the last one.
		if (++mNotifiedAtLevel >= mNotificationsPerDelay && mLevel < mDelays.length - 1) {
			mLevel++;
			mNotifiedAtLevel = 0;
		}
		doNotification(event);
	}
}
