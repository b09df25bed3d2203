/*
 * Drives the app's shared NotificationHandler directly against the real NotificationManager and
 * reads the results through its shadow. setUp saves account "1" titled Work with selector "sel1",
 * which the push test matches on. Channel checks list the ids from getNotificationChannels. The
 * other tests call one handler method and read the posted notification by its fixed id.
 */
package cz.dorvezo.softphone.app;

import static cz.dorvezo.softphone.app.CallNotificationsTest.intentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Voicemail;

/** The channels, and the on-hold, voicemail, push and status notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final NotificationManager mManager = mContext.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager mNotifications = shadowOf(mManager);
	/**
	 * This is the same handler instance the application uses, so the channels it made at start-up
	 * are already there.
	 */
	private final NotificationHandler mHandler = SoftphoneApplication.getNotificationHandler();
	private AccountXml mAccount;

	@Before
	public void setUp() {
		mAccount = new AccountXml("1");
		mAccount.mergeValue("title", "Work", null);
		mAccount.mergeValue("selector", "sel1", null);
		Instance.Registration.saveAccount(mAccount);
	}

	private List<String> channelIds() {
		List<String> ids = new ArrayList<>();
		for (NotificationChannel channel : mManager.getNotificationChannels()) {
			ids.add(channel.getId());
		}
		return ids;
	}

	private void setTextTone(String tone) {
		mAccount.mergeValue("textTone", tone, null);
		Instance.Registration.saveAccount(mAccount);
		// Both updates run after the account is saved, so they read the new tone.
		mHandler.updateNotificationAttributes();
		mHandler.updateNotificationChannel();
	}

	private String text(int id) {
		// Throws if there is no notification with that id or it has no text, which fails the test.
		return mNotifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void channelsFollowTheTextToneAndStaleOnesGo() {
		// Seven channels exist straight after app start.
		assertEquals(7, channelIds().size());
		assertTrue(channelIds().contains("004_message_20200111"));
		assertEquals("004_message_20200111", mHandler.getChannelMessageId());

		mManager.createNotificationChannel(new NotificationChannel("old_channel", "Old", NotificationManager.IMPORTANCE_LOW));
		mManager.createNotificationChannel(new NotificationChannel("miscellaneous", "Other", NotificationManager.IMPORTANCE_LOW));
		// Building a new handler deletes channels it doesn't know, but leaves "miscellaneous" in
		// place.
		new NotificationHandler();
		assertFalse(channelIds().contains("old_channel"));
		assertTrue(channelIds().contains("miscellaneous"));

		setTextTone("content://media/internal/audio/media/12");
		// A custom tone gets its own channel whose id ends with the tone URI's last segment:
		// …/media/12 gives the suffix _12.
		assertEquals("004_message_20200111_12", mHandler.getChannelMessageId());
		assertEquals(Uri.parse("content://media/internal/audio/media/12"), mManager.getNotificationChannel("004_message_20200111_12").getSound());
		assertEquals(AudioAttributes.USAGE_NOTIFICATION, mManager.getNotificationChannel("004_message_20200111_12").getAudioAttributes().getUsage());
		// The meeting chat channel follows the same tone with the same suffix.
		assertTrue(channelIds().contains("007_chime_message_20210803_12"));
		// The previous message channel is removed once the tone changes.
		assertFalse(channelIds().contains("004_message_20200111"));

		setTextTone("silent");
		// The silent tone uses a separate channel that has no sound.
		assertEquals("message_silent", mHandler.getChannelMessageId());
		assertNull(mManager.getNotificationChannel("message_silent").getSound());
		assertFalse(channelIds().contains("004_message_20200111_12"));
	}

	@Test
	public void callOnHoldIsPosted() {
		mHandler.showCallOnHoldNotification();
		Notification onHold = mNotifications.getNotification(NotificationHandler.ID_CALL_PUT_ON_HOLD);
		assertEquals("002_call_in_progress_20200111", onHold.getChannelId());
		assertEquals("Your call was put on hold", text(NotificationHandler.ID_CALL_PUT_ON_HOLD));
		assertEquals(cz.dorvezo.softphone.call.CallActivity.class.getName(), intentOf(onHold.contentIntent).getComponent().getClassName());
	}

	@Test
	public void voicemailIsPostedKeptAndCancelled() {
		Voicemail.Record record = new Voicemail.Record();
		record.newMessages = 2;
		record.oldMessages = 1;
		mHandler.showVoicemailNotification(mAccount, record);
		Notification voicemail = mNotifications.getNotification(NotificationHandler.ID_VOICEMAIL);
		assertEquals("005_voicemail_20200111", voicemail.getChannelId());
		assertEquals("Work: 2 new and 1 old voicemails", text(NotificationHandler.ID_VOICEMAIL));
		assertEquals(HomeActivity.class.getName(), intentOf(voicemail.contentIntent).getComponent().getClassName());

		record.newMessages = 0;
		mHandler.showVoicemailNotification(mAccount, record);
		// A record with no new messages leaves the posted text unchanged.
		assertEquals("Work: 2 new and 1 old voicemails", text(NotificationHandler.ID_VOICEMAIL));
		mHandler.showVoicemailNotification(mAccount, null);
		// A null record cancels the voicemail notification.
		assertNull(mNotifications.getNotification(NotificationHandler.ID_VOICEMAIL));
	}

	@Test
	public void pushesArePostedForKnownSelectors() {
		Map<String, String> push = new HashMap<>();
		// "s" must match the account selector saved in setUp; "c" supplies the caller used in the
		// text.
		push.put("s", "sel1");
		push.put("c", "1234@example.com");
		mHandler.processPushNotification(push, "Call from %c%");
		assertEquals("000_push_20200111", mNotifications.getNotification(NotificationHandler.ID_PUSH).getChannelId());
		// An unknown key is shown as it is.
		assertEquals("Call from %c%", text(NotificationHandler.ID_PUSH));

		// A known key is formatted and its placeholders filled; this one needs the account's setting.
		mHandler.processPushNotification(push, "incoming_call_answered_elsewhere");
		assertNull(mNotifications.getNotification(NotificationHandler.ID_CALL_INCOMING_ANSWERED_ELSEWHERE));
		mAccount.mergeValue("saveAndNotifyCallsAnsweredElseWhere", "1", null);
		Instance.Registration.saveAccount(mAccount);
		mHandler.processPushNotification(push, "incoming_call_answered_elsewhere");
		assertEquals("Call from 1234 was answered elsewhere", text(NotificationHandler.ID_CALL_INCOMING_ANSWERED_ELSEWHERE));

		mManager.cancelAll();
		push.put("s", "unknown");
		mHandler.processPushNotification(push, "Call from %c%");
		// With no account matching the selector, nothing is posted.
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void theStatusNotificationOpensTheAppAndItsExitEndsIt() throws Exception {
		Notification status = NotificationHandler.createStatusNotification(mContext, "Registered", R.drawable.icon_notification,
				NotificationCompat.PRIORITY_LOW, true);
		// The status notification uses the engine's own channel, not one of the handler's.
		assertEquals(Instance.Notifications.CHANNEL_ID, status.getChannelId());
		assertEquals("Registered", status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("cz.dorvezo.softphone.LauncherAlias", intentOf(status.contentIntent).getComponent().getClassName());
		assertEquals("Exit", status.actions[0].title.toString());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		status.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Firing Exit finishes the running HomeActivity once the main looper has run.
		assertTrue(home.isFinishing());
	}
}
