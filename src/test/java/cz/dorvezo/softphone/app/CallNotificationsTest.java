/*
 * Each test feeds call events through EngineFeed and drains the main looper. It then reads
 * notifications by id from the shadow notification manager. Firing their PendingIntents checks the
 * effect on the engine's call state. setUp saves account "1" titled Work with answered-elsewhere
 * notices switched on, and every call is fed on that account. The static helpers are shared with
 * the other notification tests.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.softphone.call.CallActivity;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

/** Call notifications as the engine's call states drive them, and the call actions. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationsTest {
	static final String IN_PROGRESS = "002_call_in_progress_20200111";
	/**
	 * This is the application the code under test posts through, so the shadow manager below sees
	 * its notifications.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() {
		mNotifications = shadowOf(mContext.getSystemService(NotificationManager.class));
		AccountXml account = new AccountXml("1");
		account.mergeValue("title", "Work", null);
		// aCallAnsweredElsewhereIsNoticed depends on this setting; the push test in
		// NotificationsTest shows the notice is not posted without it.
		account.mergeValue("saveAndNotifyCallsAnsweredElseWhere", "1", null);
		Instance.Registration.saveAccount(account);
	}

	static CallEvent call(String uri, Call.State state) {
		// The call is created on account "1", the one saved in setUp, and the state is applied
		// afterwards.
		CallEvent call = EngineFeed.call("1", uri, Event.Direction.Incoming, null);
		state(call, state);
		return call;
	}

	static void state(CallEvent call, Call.State state) {
		EngineFeed.callState(call, state);
		// idle runs the work already posted to the main thread, so the notifications exist before
		// the caller asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent intentOf(android.app.PendingIntent pendingIntent) {
		// This reads the intent the PendingIntent was built from, so its action and extras can be
		// checked without firing it.
		return shadowOf(pendingIntent).getSavedIntent();
	}

	static String text(Notification notification, String key) {
		CharSequence text = notification.extras.getCharSequence(key);
		// A missing key yields null, which lets tests assert that a field is hidden.
		return text == null ? null : text.toString();
	}

	@Test
	public void ringingEstablishedAndEndedCallsPostTheirNotifications() throws Exception {
		CallEvent call = call("sip:alice@example.com", Call.State.IncomingRinging);
		Notification ringing = mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING);
		assertEquals(IN_PROGRESS, ringing.getChannelId());
		assertEquals("sip:alice@example.com", text(ringing, Notification.EXTRA_TITLE));
		assertEquals("Incoming call", text(ringing, Notification.EXTRA_TEXT));
		// A ringing voice call has exactly two actions; the video case below expects three.
		assertEquals(2, ringing.actions.length);
		assertEquals("Answer", ringing.actions[0].title.toString());
		assertEquals("Decline", ringing.actions[1].title.toString());
		Intent answer = intentOf(ringing.actions[0].actionIntent);
		assertEquals("cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL", answer.getAction());
		// The eventId extra ties the action to this call; the default of 0 makes a missing extra
		// fail the check.
		assertEquals(call.getEventId(), answer.getLongExtra("eventId", 0));
		Intent content = intentOf(ringing.contentIntent);
		assertEquals(CallActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(call.getEventId(), content.getLongExtra("eventId", 0));

		// Answer from the notification: the receiver reaches the engine, which establishes the call.
		ringing.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Call.State.Established, Instance.Calls.getState(call));
		// Once established, the ringing notification is gone and the in-progress id carries the
		// call instead.
		assertNull(mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING));
		Notification established = mNotifications.getNotification(NotificationHandler.ID_CALL_IN_PROGRESS);
		assertEquals("Call in progress", text(established, Notification.EXTRA_TEXT));
		assertEquals("Hang up", established.actions[0].title.toString());

		// Hang up from the notification ends the call and its notification.
		established.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
		// Zero means no notification of any kind is left after hang-up.
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void declineRejectsAndAnOutgoingCallComesBackWhenAnotherCallEnds() throws Exception {
		CallEvent outgoing = EngineFeed.call("1", "sip:bob@example.com", Event.Direction.Outgoing, null);
		// Trying is enough for the outgoing call to show under the in-progress id.
		state(outgoing, Call.State.Trying);
		assertEquals("Outgoing call", text(mNotifications.getNotification(NotificationHandler.ID_CALL_IN_PROGRESS), Notification.EXTRA_TEXT));
		CallEvent incoming = call("sip:alice@example.com", Call.State.IncomingRinging);
		Notification ringing = mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING);
		// The action at index 1 is Decline, as the first test checks.
		ringing.actions[1].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Call.State.IncomingRejected, Instance.Calls.getState(incoming));
		assertNull(mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING));
		// The in-progress id is reused; after the decline it shows the outgoing call again rather
		// than staying empty.
		Notification outgoingAgain = mNotifications.getNotification(NotificationHandler.ID_CALL_IN_PROGRESS);
		assertEquals("sip:bob@example.com", text(outgoingAgain, Notification.EXTRA_TITLE));
		assertEquals("Outgoing call", text(outgoingAgain, Notification.EXTRA_TEXT));
	}

	@Test
	public void aVideoCallInTheBackgroundRingsFullScreenWhenTheCallScreenIsNotShownItself() {
		// Switched off before the call rings; the assertions below expect the incoming channel and
		// a full-screen intent with this setting.
		SoftphoneGuiContext.instance().incomingCallFullscreen.set(false);
		CallEvent call = EngineFeed.video(EngineFeed.call("1", "sip:alice@example.com", Event.Direction.Incoming, null));
		state(call, Call.State.IncomingRinging);
		Notification ringing = mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING);
		assertEquals("001_call_incoming_20201202", ringing.getChannelId());
		assertEquals("Incoming video call", text(ringing, Notification.EXTRA_TEXT));
		assertEquals(CallActivity.class.getName(), intentOf(ringing.fullScreenIntent).getComponent().getClassName());
		assertEquals(3, ringing.actions.length);
		// The first two of the three actions answer with video and without it, in that order.
		assertEquals("cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL_VIDEO", intentOf(ringing.actions[0].actionIntent).getAction());
		assertEquals("cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL", intentOf(ringing.actions[1].actionIntent).getAction());
	}

	@Test
	public void missedCallsAreCountedListedAndOpenTheHistory() {
		call("sip:alice@example.com", Call.State.IncomingMissed);
		Notification missed = mNotifications.getNotification(NotificationHandler.ID_MISSED_CALL);
		assertEquals("003_call_missed_20200111", missed.getChannelId());
		assertEquals("1 missed call", text(missed, Notification.EXTRA_TITLE));
		assertEquals("sip:alice@example.com", text(missed, Notification.EXTRA_TEXT));

		call("sip:bob@example.com", Call.State.IncomingMissed);
		missed = mNotifications.getNotification(NotificationHandler.ID_MISSED_CALL);
		// The notification's number counts the missed calls: two after the second one.
		assertEquals(2, missed.number);
		assertEquals("2 missed calls", text(missed, Notification.EXTRA_TEXT));
		CharSequence[] lines = missed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		// The lines list the newest missed call first.
		assertEquals("sip:bob@example.com", lines[0].toString());
		assertEquals("sip:alice@example.com", lines[1].toString());

		Intent content = intentOf(missed.contentIntent);
		assertEquals("cz.dorvezo.softphone.MISSED_CALL", content.getAction());
		// HomeActivity is started with the same intent the missed-call notification opens.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, content).setup();
		TabLayout tabs = home.get().findViewById(R.id.home_tabs);
		// Moving to tab 1 first means the check after newIntent can only pass if the intent
		// switches back to tab 0.
		tabs.selectTab(tabs.getTabAt(1));
		home.newIntent(content);
		assertEquals(0, tabs.getSelectedTabPosition());
		// The activity is torn down so it does not outlive the test.
		home.pause().stop().destroy();

		GuiCallHandler.getInstance().cancelMissedCallNotification();
		assertNull(mNotifications.getNotification(NotificationHandler.ID_MISSED_CALL));
	}

	@Test
	public void aCallAnsweredElsewhereIsNoticed() {
		call("sip:alice@example.com", Call.State.IncomingAnsweredElsewhere);
		Notification notice = mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING_ANSWERED_ELSEWHERE);
		assertNotNull(notice);
		assertEquals("001_call_incoming_20201202", notice.getChannelId());
		assertEquals("Call from sip:alice@example.com was answered elsewhere", text(notice, Notification.EXTRA_TEXT));
		assertEquals("cz.dorvezo.softphone.MISSED_CALL", intentOf(notice.contentIntent).getAction());
		// The answered-elsewhere notice replaces ringing, so no incoming-call notification is
		// posted.
		assertTrue(mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING) == null);
	}
}
