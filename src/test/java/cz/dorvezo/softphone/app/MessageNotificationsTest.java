/*
 * Messages are fed to the engine and the main looper's clock is moved on so their notifications
 * get posted. Each conversation's notification is found by the hash of its stream key, and
 * summaries by their fixed ids. Replies and mark-as-read go through broadcasts and PendingIntents,
 * and their results are checked in the event store and the unread counts. setUp saves a fresh
 * account "1" with default settings before each test.
 */
package cz.dorvezo.softphone.app;

import static cz.dorvezo.softphone.app.CallNotificationsTest.intentOf;
import static cz.dorvezo.softphone.app.CallNotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cz.dorvezo.softphone.message.handler.MessageHandlerTest.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.RemoteInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.Timestamp;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.softphone.chime.MeetingActivity;
import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.message.MessageDetailActivity;
import cz.dorvezo.softphone.message.TestContacts;
import cz.dorvezo.softphone.message.handler.MessageHandler;

/** Message notifications for messages fed to the engine: grouping, preview modes, reply and mark read. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationsTest {
	/**
	 * A stream key is the account id, a slash, then the remote URI.
	 */
	private static final String ALICE = "1/sip:alice@example.com";
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager mNotifications = shadowOf(mContext.getSystemService(NotificationManager.class));
	private AccountXml mAccount;

	@Before
	public void setUp() {
		mAccount = new AccountXml("1");
		Instance.Registration.saveAccount(mAccount);
	}

	private static void deliver() {
		// Moves the main looper's clock on by 31 seconds and runs every task due within that time,
		// not only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
	}

	private Notification child(String streamKey) {
		// A conversation's notification id is its key's hashCode; for meeting chat the key is the
		// sender id as text, for example "7".
		return mNotifications.getNotification(streamKey.hashCode());
	}

	private static Event[] sentTo(String streamKey) {
		EventQuery sent = new EventQuery();
		sent.streamKey = streamKey;
		sent.directionMask = 2;
		// The reply test polls this until exactly one event is returned.
		return Instance.Events.fetch(sent).events;
	}

	@Test
	public void aMessageIsNotifiedInItsConversationAndAnsweredFromTheNotification() throws Exception {
		EngineFeed.message("1", "sip:alice@example.com", "Hello");
		deliver();
		// A single conversation posts only its own notification, with no summary yet.
		assertEquals(1, mNotifications.size());
		Notification notification = child(ALICE);
		assertEquals("004_message_20200111", notification.getChannelId());
		// It is placed in the message group even when it is alone.
		assertEquals(NotificationHandler.MESSAGE_GROUP_NAME, notification.getGroup());
		assertEquals("sip:alice@example.com", text(notification, Notification.EXTRA_TITLE));
		// A line of text alone keeps its trailing space (as createNotificationContent says).
		assertEquals("Hello ", text(notification, Notification.EXTRA_TEXT));
		Intent content = intentOf(notification.contentIntent);
		assertEquals(MessageDetailActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(ALICE, content.getStringExtra("streamKey"));
		assertEquals("Mark as read", notification.actions[0].title.toString());
		assertEquals("Reply", notification.actions[1].title.toString());

		Intent reply = intentOf(notification.actions[1].actionIntent);
		Bundle answer = new Bundle();
		answer.putCharSequence("cz.dorvezo.gui.EXTRA_MESSAGE_REPLY_TEXT", "Hi Alice");
		// This puts the typed reply into the intent under the same key the app reads, the way the
		// system's reply field would.
		RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("cz.dorvezo.gui.EXTRA_MESSAGE_REPLY_TEXT").build()}, reply, answer);
		// The intent is broadcast directly rather than through the PendingIntent, because the
		// reply text has to be added to it first.
		mContext.sendBroadcast(reply);
		// The reply is sent asynchronously, so the test polls for the stored event instead of
		// asserting at once.
		waitFor(() -> sentTo(ALICE).length == 1);
		deliver();
		assertEquals("Hi Alice", ((MessageEvent) sentTo(ALICE)[0]).getBody());
		// Replying also marks the conversation read and clears its notification.
		assertEquals(0, EventStream.load(ALICE).getUnreadCount());
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void conversationsAreGroupedUnderASummaryThatMarksThemAllRead() throws Exception {
		// The fake contacts resolve the two numbers below to names and contact URIs.
		TestContacts.install();
		// Without this permission the contacts could not be read, and the titles would stay raw
		// URIs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		EngineFeed.message("1", "sip:+420111222333@example.com", "Hello");
		EngineFeed.message("1", "sip:+420444555666@example.com", "Hi");
		EngineFeed.message("1", "sip:+420444555666@example.com", "Are you there?");
		deliver();
		// The contacts' photos are looked for in the background.
		waitFor(() -> mNotifications.size() == 3);
		Notification alice = child("1/sip:+420111222333@example.com");
		Notification bob = child("1/sip:+420444555666@example.com");
		assertEquals("Alice Smith", text(alice, Notification.EXTRA_TITLE));
		assertEquals("Bob Jones", text(bob, Notification.EXTRA_TITLE));
		// Each conversation names its own contact.
		assertEquals("content://com.android.contacts/contacts/1", ((Person) alice.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST).get(0)).getUri());
		assertEquals("content://com.android.contacts/contacts/2", ((Person) bob.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST).get(0)).getUri());
		// Bob's two messages appear oldest first, each keeping the trailing space.
		assertEquals("[Hi , Are you there? ]", Arrays.toString(bob.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

		Notification summary = mNotifications.getNotification(NotificationHandler.ID_MESSAGE_GENERAL);
		assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
		assertEquals("Softphone", text(summary, Notification.EXTRA_TITLE));
		// The summary counts every message across all conversations: 1 for Alice plus 2 for Bob
		// gives 3 in 2.
		assertEquals("3 messages in 2 conversations", text(summary, Notification.EXTRA_TEXT));
		assertEquals(3, summary.number);
		assertEquals(HomeActivity.class.getName(), intentOf(summary.contentIntent).getComponent().getClassName());
		assertEquals("View", summary.actions[1].title.toString());
		// The mark-all-read action carries the stream keys as a string list; three entries are
		// expected here.
		ArrayList<String> keys = intentOf(summary.actions[0].actionIntent).getStringArrayListExtra("streamKey");
		assertEquals(3, keys.size());

		summary.actions[0].actionIntent.send();
		deliver();
		// Marking all read clears the unread count and every notification, the summary included.
		assertEquals(0, EventStream.load("1/sip:+420444555666@example.com").getUnreadCount());
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void previewModesHideTheContent() {
		// In "sender" mode the title still names the sender, the text becomes generic, and Reply
		// is replaced by View.
		mAccount.mergeValue("messagePreviewMode", "sender", null);
		Instance.Registration.saveAccount(mAccount);
		EngineFeed.message("1", "sip:alice@example.com", "Secret");
		deliver();
		Notification sender = child(ALICE);
		assertEquals("sip:alice@example.com", text(sender, Notification.EXTRA_TITLE));
		assertEquals("New messages received", text(sender, Notification.EXTRA_TEXT));
		assertEquals(2, sender.actions.length);
		assertEquals("Mark as read", sender.actions[0].title.toString());
		assertEquals("View", sender.actions[1].title.toString());

		// In "none" mode the message is summarised under the general id with no title at all.
		mAccount.mergeValue("messagePreviewMode", "none", null);
		Instance.Registration.saveAccount(mAccount);
		EngineFeed.message("1", "sip:alice@example.com", "Another secret");
		deliver();
		Notification none = mNotifications.getNotification(NotificationHandler.ID_MESSAGE_GENERAL);
		assertNull(text(none, Notification.EXTRA_TITLE));
		assertEquals("New messages received", text(none, Notification.EXTRA_TEXT));
	}

	@Test
	public void meetingChatMessagesAreGroupedBySender() {
		// Meeting chat is grouped by sender id, not by name: Ann's two messages with id 7 share
		// one notification.
		MessageHandler.getInstance().showChimeMessageNotification(Arrays.asList(
				new ChimeChatMessage("a", 7L, "Ann", "Hi all", new Timestamp(1)),
				new ChimeChatMessage("b", 8L, "Ben", "Hello", new Timestamp(1)),
				new ChimeChatMessage("c", 7L, "Ann", "Shall we start?", new Timestamp(1))), "Weekly");
		Notification ann = child("7");
		assertEquals("Ann", text(ann, Notification.EXTRA_TITLE));
		assertEquals(2, ann.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
		assertNotNull(child("8"));
		Notification summary = mNotifications.getNotification(NotificationHandler.ID_MESSAGE_CHIME);
		assertEquals("Weekly", text(summary, Notification.EXTRA_TITLE));
		// The summary takes its title from the meeting name passed in and counts messages and
		// distinct senders.
		assertEquals("3 messages from 2 participants", text(summary, Notification.EXTRA_TEXT));
		Intent content = intentOf(summary.contentIntent);
		assertEquals(MeetingActivity.class.getName(), content.getComponent().getClassName());
		assertEquals("cz.dorvezo.softphone.CHIME_MESSAGE", content.getAction());

		// Clearing removes the per-sender notifications and the summary alike.
		MessageHandler.getInstance().clearChimeMessageNotifications();
		assertEquals(0, mNotifications.size());
	}
}
