// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the engine's facade. Accounts,
// events and calls are held in memory for as long as the application lives; what arrives from the network comes in
// through cz.dorvezo.libsoftphone.event.EngineFeed.
package cz.dorvezo.libsoftphone;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.ComposingInfo;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.event.EventStore;
import cz.dorvezo.libsoftphone.event.InboundComposingInfo;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;

public final class Instance {
	private Instance() {
	}

	public static final class Notifications {
		/** The channel of the engine's status notification. */
		public static final String CHANNEL_ID = "libsoftphone_status";
	}

	/** The accounts, by id, in the order they were first saved; the first is the default account. */
	public static final class Registration {
		private static Context sOwner;
		private static Map<String, AccountXml> sAccounts;

		/** The accounts live as long as the application: a new application (a new process) starts without any. */
		private static Map<String, AccountXml> accounts() {
			Context application = AndroidUtil.getApplicationContext();
			if (sAccounts == null || sOwner != application) {
				sOwner = application;
				sAccounts = new LinkedHashMap<>();
			}
			return sAccounts;
		}

		/** Stores a copy of the account under its "id", replacing the stored one. */
		public static synchronized void saveAccount(AccountXml account) {
			accounts().put(account.getString("id"), account.clone());
		}

		/** A copy of the stored account, or null. */
		public static synchronized AccountXml getAccount(String accountId) {
			AccountXml account = accounts().get(accountId);
			return account != null ? account.clone() : null;
		}

		public static synchronized String getDefaultAccountId() {
			return accounts().isEmpty() ? null : accounts().keySet().iterator().next();
		}

		public static synchronized AccountXml getDefaultAccount() {
			return getAccount(getDefaultAccountId());
		}

		/** The id of the account whose "selector" is the push selector, or null. */
		public static synchronized String getAccountIdForSelector(String selector) {
			for (Map.Entry<String, AccountXml> account : accounts().entrySet()) {
				if (selector.equals(account.getValue().getString("selector"))) {
					return account.getKey();
				}
			}
			return null;
		}

		public static synchronized boolean isAccountEnabled(String accountId) {
			AccountXml account = accounts().get(accountId);
			return account != null && !"0".equals(account.getString("enabled"));
		}

		public static synchronized boolean isDndActive(String accountId) {
			AccountXml account = accounts().get(accountId);
			return account != null && "1".equals(account.getString("dnd"));
		}
	}

	/** The event store: calls and messages, their streams and the composing infos. */
	public static final class Events {
		/** All matching events, newest first. */
		public static EventFetchResult fetch(EventQuery query) {
			return EventStore.fetch(query, new EventPaging());
		}

		/** A page of the matching events, newest first, with the number of all of them. */
		public static EventFetchResult fetch(EventQuery query, EventPaging paging) {
			return EventStore.fetch(query, paging);
		}

		public static StreamFetchResult fetch(StreamQuery query) {
			return EventStore.fetch(query);
		}

		public static void remove(long[] eventIds) {
			EventStore.remove(eventIds);
		}

		public static void remove(EventQuery query) {
			EventStore.remove(query);
		}

		/** Sends a message to the party of the stream: it is stored as an outgoing message, which is returned (null when there is no such stream). */
		public static MessageEvent sendMessage(String streamKey, String body, EventAttachment... attachments) {
			return EventStore.sendMessage(streamKey, body, attachments);
		}

		/**
		 * Asks the server to delete the message for all its parties (forAll) or for the user's devices; once done the
		 * store drops it and OnEventsChanged tells of it. False when there is no such message.
		 */
		public static boolean deleteRemotely(long eventId, boolean forAll) {
			return EventStore.deleteRemotely(eventId, -1);
		}

		/** As deleteRemotely, for the message's attachment at the index; the message stays without it. */
		public static boolean deleteAttachmentRemotely(long eventId, int attachmentIndex, boolean forAll) {
			return EventStore.deleteRemotely(eventId, attachmentIndex);
		}

		public static void sendComposingInfo(ComposingInfo info) {
			EventStore.sendComposingInfo(info);
		}

		public static InboundComposingInfo[] getActiveComposingInfos() {
			return EventStore.activeComposingInfos();
		}

		/** Backs the history (events and streams) up to the file at the path. */
		public static boolean backup(String path) {
			return EventStore.backup(new File(path));
		}

		/** Puts back the history of a backup made by backup; false, the history unchanged, when the file can't be read. */
		public static boolean restore(String path) {
			return EventStore.restore(new File(path));
		}
	}

	/** The live calls; each call is a conference of its own, named by its event id. */
	public static final class Calls {
		/**
		 * Calls the party at remoteUri from the account: the call is stored in the call history as an outgoing call
		 * that is trying, and returned. Null when the account is missing or disabled.
		 */
		public static CallEvent newCall(String accountId, String remoteUri, DialActionSet dialActionSet) {
			if (!Registration.isAccountEnabled(accountId)) {
				return null;
			}
			CallEvent call = EngineFeed.call(accountId, remoteUri, Event.Direction.Outgoing, null);
			EngineFeed.callState(call, Call.State.Trying);
			return call;
		}

		public static boolean offersIncomingVideo(CallEvent call) {
			return EventStore.offersVideo(call);
		}

		public static int getNonTerminalCount() {
			return EventStore.liveCalls().size();
		}

		public static Call.State getState(CallEvent call) {
			return EventStore.state(call);
		}

		/** Answers the ringing call (the stand-in carries no media, so with video or without is the same). */
		public static void answerIncoming(CallEvent call, boolean withVideo) {
			EngineFeed.callState(call, Call.State.Established);
		}

		public static void rejectIncoming(CallEvent call) {
			EngineFeed.callState(call, Call.State.IncomingRejected);
		}

		public static void hangup(CallEvent call) {
			EngineFeed.callState(call, Call.State.Terminated);
		}

		public static final class Conferences {
			public static String[] list() {
				List<CallEvent> calls = EventStore.liveCalls();
				String[] ids = new String[calls.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = String.valueOf(calls.get(i).getEventId());
				}
				return ids;
			}

			public static CallEvent[] getCalls(String conferenceId) {
				for (CallEvent call : EventStore.liveCalls()) {
					if (String.valueOf(call.getEventId()).equals(conferenceId)) {
						return new CallEvent[] {call};
					}
				}
				return new CallEvent[0];
			}

			public static int count() {
				return EventStore.liveCalls().size();
			}
		}
	}
}
