package cz.dorvezo.softphone.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;

/** Carries out the actions of the notifications: exit, answer, decline and hang up. */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		switch (action) {
			case "cz.dorvezo.gui.ACTION_EXIT_APP_REQUEST":
				Application.terminator.execute();
				break;
			case "cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL_VIDEO":
				answer(intent, true);
				break;
			case "cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL":
				answer(intent, false);
				break;
			case "cz.dorvezo.gui.ACTION_DECLINE_INCOMING_CALL": {
				CallEvent call = getCall(intent);
				if (call != null) {
					Instance.Calls.rejectIncoming(call);
				}
				break;
			}
			case "cz.dorvezo.gui.ACTION_HANG_UP_ONGOING_CALL":
				hangUp(intent);
				break;
		}
	}

	private void answer(Intent intent, boolean withVideo) {
		CallEvent call = getCall(intent);
		if (call != null) {
			Instance.Calls.answerIncoming(call, withVideo);
		}
	}

	/** Hangs up the call, or every call when there are several (the action then reads "Hang up all"). */
	private void hangUp(Intent intent) {
		if (Instance.Calls.Conferences.count() > 1) {
			for (String conferenceId : Instance.Calls.Conferences.list()) {
				for (CallEvent call : Instance.Calls.Conferences.getCalls(conferenceId)) {
					Instance.Calls.hangup(call);
				}
			}
		} else {
			CallEvent call = getCall(intent);
			if (call != null) {
				Instance.Calls.hangup(call);
			}
		}
	}

	/** The call of the extra "eventId", or null when it is gone. */
	private static CallEvent getCall(Intent intent) {
		CallEventQuery query = new CallEventQuery();
		query.eventIds = new Long[] {intent.getLongExtra("eventId", 0)};
		Event[] events = Instance.Events.fetch(query).events;
		return events.length > 0 ? (CallEvent) events[0] : null;
	}
}
