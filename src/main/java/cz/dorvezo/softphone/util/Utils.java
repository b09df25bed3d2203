package cz.dorvezo.softphone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.data.ResolvedPeerAddress;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import java.util.ArrayList;

/** The softphone's helpers. */
public final class Utils {
	private static final Log LOG = new Log(Utils.class);

	private Utils() {
	}

	/** Whether texts name the account that a call or message belongs to (a setting, off by default). */
	public static boolean showAccountTitle() {
		return SoftphoneGuiContext.instance().showAccountTitle.get();
	}

	/** Whether none of the app's activities is in the foreground. */
	public static boolean isAppInBackground() {
		return !Activity.isAnyActive();
	}

	/** A notification id for a key such as a stream key: the same key always gives the same id. */
	public static int getUniqueIdFromString(String key) {
		// String.hashCode is fixed by the language, so the same key gives the same id after a
		// restart. Different keys can still share an id.
		return key.hashCode();
	}

	/** Keeps the activity's task out of the recent apps, or shows it there again. */
	public static void setExcludeFromRecents(android.app.Activity activity, boolean exclude) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : manager.getAppTasks()) {
			// Only the task holding this activity changes; the app's other tasks stay as they are.
			if (task.getTaskInfo().taskId == activity.getTaskId()) {
				task.setExcludeFromRecents(exclude);
			}
		}
	}

	/** The width in pixels of the text drawn with the paint at that text size. */
	public static int getTextWidth(Paint paint, String text, float textSize) {
		// A copy, so the caller's paint keeps its own text size.
		Paint measure = new Paint(paint);
		measure.setTextSize(textSize);
		// Rounded up so the text fits; for example, 41.2 px gives 42.
		return (int) Math.ceil(measure.measureText(text));
	}

	/** The conversation of the default account with the party. */
	public static EventStream getEventStream(StreamParty party) {
		return new EventStream(Instance.Registration.getDefaultAccountId(), party.getCurrentTransportUri());
	}

	/** Calls the number or address from the account; origin names the screen the call was started from. */
	public static void performCallFromAccount(String number, DialActionSet dialActionSet, String origin, ContactId contactId,
			String accountId) {
		LOG.info("Call from %s with account %s", origin, accountId);
		// A null call means it couldn't be started; a toast says so.
		if (Instance.Calls.newCall(accountId, number, dialActionSet) == null) {
			AndroidUtil.toast(false, R.string.call_failed);
		}
	}

	/** Calls the number or address from the default account. */
	public static void performCallAction(String number, DialActionSet dialActionSet, String origin, ContactId contactId) {
		String accountId = Instance.Registration.getDefaultAccountId();
		if (accountId == null) {
			displayNoAccountToast();
		} else {
			performCallFromAccount(number, dialActionSet, origin, contactId, accountId);
		}
	}

	public static void displayNoAccountToast() {
		AndroidUtil.toast(true, R.string.no_account);
	}

	/**
	 * A phone number without its spaces, dashes, dots, slashes and brackets; anything that is not a phone number
	 * gives the fallback.
	 */
	public static String stripNumber(String number, String fallback) {
		// An optional "+", then a digit, "*" or "#", then those or separators. For example, "+420
		// (123) 456-789" gives "+420123456789", while "abc", "" or a leading space gives the
		// fallback.
		if (number == null || !number.matches("\\+?[0-9*#][0-9*# ()./-]*"))
			return fallback;
		return number.replaceAll("[ ()./-]", "");
	}

	/**
	 * Adds to {@code streams} the stored streams of the keys and the account's streams with the contacts' numbers
	 * (made and stored when new), each once; either list may be null.
	 */
	public static void setupEventStreams(ArrayList<EventStream> streams, ArrayList<String> contactNumbers, ArrayList<String> streamKeys, String accountId) {
		if (streamKeys != null) {
			for (String key : streamKeys) {
				EventStream stream = EventStream.load(key);
				// contains uses EventStream.equals, so a stream already in the list is not added
				// twice.
				if (stream != null && !streams.contains(stream))
					streams.add(stream);
			}
		}
		if (contactNumbers != null) {
			for (String number : contactNumbers) {
				EventStream stream;
				try (ResolvedPeerAddress address = new ResolvedPeerAddress(number)) {
					stream = new EventStream(accountId, address.get());
				}
				// Only new streams are saved; ones already stored keep their stored state.
				if (EventStream.load(stream.key) == null)
					stream.save();
				if (!streams.contains(stream))
					streams.add(stream);
			}
		}
	}
}
