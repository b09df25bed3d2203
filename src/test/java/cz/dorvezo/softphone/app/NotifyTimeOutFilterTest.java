/*
 * Checks NotifyTimeOutFilter's debounce with an anonymous subclass whose doNotification only
 * records events, and drives time by idling Robolectric's main looper. The timeline it asserts
 * runs as follows. Two events at 0 ms produce one notification at 700 ms, and it carries the newer
 * event. An event at 700 ms is notified at 1400 ms, and one at 1400 ms waits until 11400 ms. After
 * a further 10000 quiet ms, the delay is 700 ms again.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.MessageEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The debounce of message notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTimeOutFilterTest {
	private static void idleFor(long millis) {
		// Advances the looper clock by the given time and runs every task that comes due within
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void filterNotifiesTheNewestOfABurstAndSlowsDownAFlood() {
		// Saves an account with id "1", the same account id the message events below carry.
		Instance.Registration.saveAccount(new AccountXml("1"));
		List<Event> notified = new ArrayList<>();
		NotifyTimeOutFilter filter = new NotifyTimeOutFilter(new int[] {700, 10000, 30000}, 2) {
			@Override
			public void doNotification(Event event) {
				notified.add(event);
			}
		};
		MessageEvent first = EngineFeed.message("1", "sip:bob@example.com", "1");
		MessageEvent second = EngineFeed.message("1", "sip:bob@example.com", "2");
		filter.onIncomingNotification(first);
		filter.onIncomingNotification(second);
		idleFor(699);
		assertEquals(0, notified.size());
		idleFor(1);
		assertEquals(List.of(second), notified);

		filter.onIncomingNotification(first);
		idleFor(700);
		assertEquals(2, notified.size());
		// This event arrives at 1400 ms, just as the previous one is notified, and it is held for
		// 10000 ms rather than 700.
		filter.onIncomingNotification(first);
		idleFor(9_999);
		assertEquals(2, notified.size());
		idleFor(1);
		assertEquals(3, notified.size());

		// After ten quiet seconds, a new event waits only 700 ms again.
		idleFor(10_000);
		filter.onIncomingNotification(first);
		idleFor(700);
		assertEquals(4, notified.size());
	}
}
