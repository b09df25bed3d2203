/*
 * Checks MessageHandler against the engine through EngineFeed. Incoming messages raise a
 * notification only after a delay, and not at all when the message is read, the conversation is
 * open or the account is in do-not-disturb. Sending reports enqueued, sent or failed to a
 * listener, and typing state goes out and comes in. Most checks move the main looper's clock
 * forward with idleFor; sending finishes on another thread, so waitFor polls for it, and
 * PreviewActivityTest and ShareActivityTest use it as well.
 */
package cz.dorvezo.softphone.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.ComposingInfo;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.softphone.message.MessageDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Messages from the engine to the notifications and back: receiving, reading, sending and typing. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
	private static final String BOB = "sip:bob@example.com";
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() {
		mNotifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		Instance.Registration.saveAccount(new AccountXml("1"));
	}

	/**
	 * Moves the main looper's clock forward, running delayed work that falls due, such as the
	 * delayed notification.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (the work behind it runs on another thread). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 500 times, sleeping 10 ms each time, so it gives up after about five
		// seconds; the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private MessageEvent receive(String body) {
		MessageEvent message = EngineFeed.message("1", BOB, body);
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void incomingMessageIsNotifiedOnceTheFilterLetsItThrough() {
		// No notification at 600 ms but one by 700 ms, so the delay lies between the two.
		receive("Hi");
		idleFor(600);
		assertEquals(0, mNotifications.size());
		idleFor(100);
		assertEquals(1, mNotifications.size());
	}

	@Test
	public void markingReadClearsTheUnreadCountAndTheNotification() {
		MessageEvent message = receive("Hi");
		idleFor(700);
		assertEquals(1, mNotifications.size());
		MessageHandler.getInstance().markMessagesRead(message.getStreamKey());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EventStream.load(message.getStreamKey()).getUnreadCount());
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void aReadStreamAmongChangedStreamsWithANullKeyLosesItsNotification() {
		MessageEvent message = receive("Hi");
		idleFor(700);
		MessageHandler.getInstance().markMessagesRead(message.getStreamKey());
		ChangedStreams changed = new ChangedStreams();
		// A null key in the changed streams must be skipped, so the stream after it still loses
		// its notification.
		changed.streamKeys = new String[] {null, message.getStreamKey()};
		MessageHandler.getInstance().onEventsChanged(new ChangedEvents(), changed);
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void noNotificationWhenReadElsewhereOpenAlreadyReadOrDnd() {
		MessageEvent first = receive("read elsewhere");
		// The flag is set after receiving but before the delay ends, and it alone stops the
		// notification.
		first.transients.put("readElsewhere", true);
		idleFor(60_000);
		assertEquals(0, mNotifications.size());

		String key = first.getStreamKey();
		// While a detail screen for this stream is open, new messages in it are not notified;
		// pausing it ends that.
		ActivityController<MessageDetailActivity> open = Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("streamKey", key)).setup();
		receive("while open");
		idleFor(60_000);
		assertEquals(0, mNotifications.size());
		open.pause();

		receive("read before the notice");
		// Marking the stream read before the delay ends cancels the notification it was about to
		// show.
		MessageHandler.getInstance().markMessagesRead(key);
		idleFor(60_000);
		assertEquals(0, mNotifications.size());

		AccountXml account = Instance.Registration.getAccount("1");
		// Do-not-disturb is an account value, and saving the account applies it.
		account.mergeValue("dnd", "1", null);
		Instance.Registration.saveAccount(account);
		receive("in dnd");
		idleFor(60_000);
		assertEquals(0, mNotifications.size());

		account.mergeValue("dnd", "0", null);
		Instance.Registration.saveAccount(account);
		receive("notified");
		idleFor(60_000);
		// Exactly one notification shows that none of the four earlier messages was ever posted.
		assertEquals(1, mNotifications.size());
	}

	@Test
	public void sentMessageReachesTheEngine() throws InterruptedException {
		String key = receive("Hi").getStreamKey();
		List<String> heard = new ArrayList<>();
		MessageHandler.OnMessageSendingListener listener = new MessageHandler.OnMessageSendingListener() {
			@Override
			public void onMessageEnqueued(String streamKey, long enqueuedMessageId) {
				heard.add("enqueued " + streamKey);
			}

			@Override
			public void onMessageSent(MessageEvent event) {
				heard.add("sent " + event.getBody());
			}

			@Override
			public void onMessageSendFailed(String streamKey, long enqueuedMessageId) {
				heard.add("failed " + streamKey);
			}
		};
		MessageHandler.getInstance().sendMessage("Hello", key, null, null, listener);
		// A key with no stream makes the send fail. Both sends are reported as enqueued before
		// either result arrives, so four callbacks are expected in a fixed order.
		MessageHandler.getInstance().sendMessage("Lost", "no stream", null, null, listener);
		waitFor(() -> heard.size() == 4);
		assertEquals(List.of("enqueued " + key, "enqueued no stream", "sent Hello", "failed no stream"), heard);
		EventQuery outgoing = new EventQuery();
		outgoing.streamKey = key;
		outgoing.directionMask = 2;
		Event[] sent = Instance.Events.fetch(outgoing).events;
		assertEquals(1, sent.length);
		assertEquals("Hello", ((MessageEvent) sent[0]).getBody());
		// Once both sends are done, the account has nothing left in processing.
		assertFalse(MessageHandler.getInstance().isMessageProcessing("1"));
	}

	@Test
	public void typingGoesToTheEngineAndComesFromIt() {
		String key = receive("Hi").getStreamKey();
		Robolectric.buildActivity(MessageDetailActivity.class).setup();

		MessageHandler.getInstance().sendComposingMessage(key, true);
		ComposingInfo sent = EngineFeed.sentComposingInfo(key);
		assertTrue(sent.active);

		List<Boolean> seen = new ArrayList<>();
		// The observer first gets the current status, not typing, before the two changes, which
		// gives three values.
		MessageHandler.getInstance().getTypingStatus().observeForever(status -> seen.add(status.isTyping(key)));
		EngineFeed.composing("1", BOB, true);
		shadowOf(Looper.getMainLooper()).idle();
		EngineFeed.composing("1", BOB, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false, true, false), seen);
	}

	@Test
	public void repeatedTypingStateIsSentOncePerSecond() {
		String key = receive("Hi").getStreamKey();
		MessageHandler.getInstance().sendComposingMessage(key, true);
		ComposingInfo first = EngineFeed.sentComposingInfo(key);
		// Repeating the same typing state right away sends nothing, so the engine still holds the
		// first info object.
		MessageHandler.getInstance().sendComposingMessage(key, true);
		assertSame(first, EngineFeed.sentComposingInfo(key));

		// A change of state is sent at once, even within the same second.
		MessageHandler.getInstance().sendComposingMessage(key, false);
		ComposingInfo stopped = EngineFeed.sentComposingInfo(key);
		assertFalse(stopped.active);

		// After one second, even the same state is sent again as a new object.
		idleFor(1000);
		MessageHandler.getInstance().sendComposingMessage(key, false);
		assertNotSame(stopped, EngineFeed.sentComposingInfo(key));
	}
}
