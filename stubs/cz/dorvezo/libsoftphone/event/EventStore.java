// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the engine's memory of events,
// streams, composing infos and live calls, and its way of telling the app. Not SDK API: Instance and EngineFeed
// reach the memory through it (the public members are Instance's).
package cz.dorvezo.libsoftphone.event;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.libsoftphone.support.Listeners;

public final class EventStore {
	private static final Comparator<Event> NEWEST_FIRST = Comparator.comparing((Event e) -> e.timestamp).thenComparingLong(e -> e.eventId).reversed();
	private static Context sOwner;
	private static EventStore sStore;

	private final List<Event> mEvents = new ArrayList<>();
	private final Map<String, EventStream> mStreams = new LinkedHashMap<>();
	private final Map<Long, CallEvent> mLiveCalls = new LinkedHashMap<>();
	private final Map<String, InboundComposingInfo> mInbound = new LinkedHashMap<>();
	private final Map<String, ComposingInfo> mSent = new LinkedHashMap<>();
	private long mLastEventId;

	private EventStore() {
	}

	/** The memory lives as long as the application: a new application (a new process) starts with an empty one. */
	private static EventStore get() {
		Context application = AndroidUtil.getApplicationContext();
		if (sStore == null || sOwner != application) {
			sOwner = application;
			sStore = new EventStore();
		}
		return sStore;
	}

	/** The matching events, newest first, paged; the total counts them all. */
	public static synchronized EventFetchResult fetch(EventQuery query, EventPaging paging) {
		List<Event> found = get().find(query);
		found.sort(NEWEST_FIRST);
		EventFetchResult result = new EventFetchResult();
		result.totalCount = found.size();
		int from = Math.min(paging.offset, found.size());
		int to = paging.limit > 0 ? Math.min(from + paging.limit, found.size()) : found.size();
		result.events = found.subList(from, to).toArray(new Event[0]);
		return result;
	}

	/** Copies of the streams with the query's keys, in the query's order (all streams without keys). */
	public static synchronized StreamFetchResult fetch(StreamQuery query) {
		Collection<String> keys = query.withStreamKeys != null ? Arrays.asList(query.withStreamKeys) : get().mStreams.keySet();
		List<EventStream> streams = new ArrayList<>();
		for (String key : keys) {
			EventStream stream = stream(key);
			if (stream != null) {
				streams.add(stream);
			}
		}
		StreamFetchResult result = new StreamFetchResult();
		result.streams = streams.toArray(new EventStream[0]);
		return result;
	}

	public static synchronized void remove(long[] eventIds) {
		Set<Long> ids = new LinkedHashSet<>();
		for (long id : eventIds) {
			ids.add(id);
		}
		List<Event> removed = new ArrayList<>();
		for (Event event : get().mEvents) {
			if (ids.contains(event.eventId)) {
				removed.add(event);
			}
		}
		get().removeAll(removed);
	}

	public static synchronized void remove(EventQuery query) {
		get().removeAll(get().find(query));
	}

	/** Sends the message to the stream's party: stores it as an outgoing message. Null when there is no such stream. */
	public static synchronized MessageEvent sendMessage(String streamKey, String body, EventAttachment[] attachments) {
		EventStream stream = get().mStreams.get(streamKey);
		if (stream == null) {
			return null;
		}
		MessageEvent message = new MessageEvent(stream.accountId, streamKey, Event.Direction.Outgoing, stream.remoteUri, body, attachments);
		add(message);
		return message;
	}

	/**
	 * What the server does when asked to delete a message (attachment -1) or one of its attachments: the message,
	 * or the attachment, is dropped. False when there is no such message or attachment.
	 */
	public static synchronized boolean deleteRemotely(long eventId, int attachment) {
		for (Event event : get().mEvents) {
			if (event.eventId == eventId && event instanceof MessageEvent) {
				if (attachment < 0) {
					get().removeAll(Arrays.asList(event));
				} else if (attachment < ((MessageEvent) event).getAttachmentCount()) {
					((MessageEvent) event).attachments.remove(attachment);
					changed(new long[] {eventId}, event.streamKey);
				} else {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/** Sends the composing state to the stream's party; the last one sent per stream is kept. */
	public static synchronized void sendComposingInfo(ComposingInfo info) {
		ComposingInfo sent = new ComposingInfo(info.stream, info.accountId);
		sent.active = info.active;
		get().mSent.put(info.stream.key, sent);
	}

	/** Copies of the remote parties' active composing infos. */
	public static synchronized InboundComposingInfo[] activeComposingInfos() {
		List<InboundComposingInfo> infos = new ArrayList<>();
		for (InboundComposingInfo info : get().mInbound.values()) {
			infos.add(new InboundComposingInfo(stream(info.stream.key), info.accountId, info.active));
		}
		return infos.toArray(new InboundComposingInfo[0]);
	}

	/** The calls that have not ended, in the order they started. */
	public static synchronized List<CallEvent> liveCalls() {
		return new ArrayList<>(get().mLiveCalls.values());
	}

	public static synchronized Call.State state(CallEvent call) {
		return call.state;
	}

	public static synchronized boolean offersVideo(CallEvent call) {
		return call.video;
	}

	/** Writes the events and streams to the file (JSON): the history backup that restore reads. */
	public static synchronized boolean backup(File file) {
		try (Writer writer = new FileWriter(file)) {
			JSONArray events = new JSONArray();
			for (Event event : get().mEvents) {
				events.put(toJson(event));
			}
			JSONArray streams = new JSONArray();
			for (EventStream stream : get().mStreams.values()) {
				streams.put(new JSONObject().put("key", stream.key).put("account", stream.accountId)
						.put("remote", stream.remoteUri).put("lastSeen", stream.lastSeen != null ? stream.lastSeen.value : null));
			}
			writer.write(new JSONObject().put("events", events).put("streams", streams).toString());
			return true;
		} catch (IOException | JSONException ex) {
			return false;
		}
	}

	/** Replaces the events and streams with those of a backup and tells the listeners; false, the store unchanged, when the file can't be read. */
	public static synchronized boolean restore(File file) {
		EventStore restored = new EventStore();
		try (InputStream in = new FileInputStream(file)) {
			JSONObject backup = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray events = backup.getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				Event event = fromJson(events.getJSONObject(i));
				restored.mEvents.add(event);
				restored.mLastEventId = Math.max(restored.mLastEventId, event.eventId);
			}
			JSONArray streams = backup.getJSONArray("streams");
			for (int i = 0; i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				restored.mStreams.put(stream.getString("key"), new EventStream(stream.getString("key"), stream.optString("account", null),
						stream.optString("remote", null), stream.has("lastSeen") ? new Timestamp(stream.getDouble("lastSeen")) : null));
			}
		} catch (IOException | JSONException | RuntimeException ex) {
			return false;
		}
		sStore = restored;
		sOwner = AndroidUtil.getApplicationContext();
		long[] ids = new long[restored.mEvents.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = restored.mEvents.get(i).eventId;
		}
		changed(ids, restored.mStreams.keySet().toArray(new String[0]));
		return true;
	}

	private static JSONObject toJson(Event event) throws JSONException {
		JSONObject json = new JSONObject().put("id", event.eventId).put("account", event.accountId).put("stream", event.streamKey)
				.put("direction", event.direction.name()).put("remote", event.getRemoteUser(0).getTransportUri())
				.put("time", event.timestamp.value).put("attributes", new JSONObject(event.attributes));
		if (event instanceof CallEvent) {
			CallEvent call = (CallEvent) event;
			json.put("state", call.state != null ? call.state.name() : null).put("result", call.result != null ? call.result.name() : null)
					.put("established", call.established).put("video", call.video)
					.put("recording", call.recording).put("recordingProtected", call.recordingProtected);
		} else {
			MessageEvent message = (MessageEvent) event;
			JSONArray attachments = new JSONArray();
			for (int i = 0; i < message.getAttachmentCount(); i++) {
				EventAttachment attachment = message.getAttachmentAt(i);
				attachments.put(new JSONObject().put("content", attachment.getContent() != null ? attachment.getContent().getPath() : null)
						.put("type", attachment.getContentType()).put("name", attachment.getOriginalFilename()));
			}
			json.put("body", message.getBody()).put("attachments", attachments);
		}
		return json;
	}

	private static Event fromJson(JSONObject json) throws JSONException {
		Event.Direction direction = Event.Direction.valueOf(json.getString("direction"));
		String remoteUri = json.optString("remote", null);
		Event event;
		if (json.has("attachments")) {
			JSONArray array = json.getJSONArray("attachments");
			EventAttachment[] attachments = new EventAttachment[array.length()];
			for (int i = 0; i < attachments.length; i++) {
				JSONObject attachment = array.getJSONObject(i);
				attachments[i] = new EventAttachment(attachment.has("content") ? new File(attachment.getString("content")) : null,
						attachment.optString("type", null), attachment.optString("name", null));
			}
			event = new MessageEvent(json.optString("account", null), json.getString("stream"), direction, remoteUri,
					json.optString("body", null), attachments);
		} else {
			CallEvent call = new CallEvent(json.optString("account", null), direction, remoteUri, null);
			call.state = json.has("state") ? Call.State.valueOf(json.getString("state")) : null;
			call.result = json.has("result") ? CallEvent.Result.valueOf(json.getString("result")) : null;
			call.established = json.getBoolean("established");
			call.video = json.getBoolean("video");
			call.recording = json.getBoolean("recording");
			call.recordingProtected = json.getBoolean("recordingProtected");
			event = call;
		}
		event.eventId = json.getLong("id");
		event.timestamp = new Timestamp(json.getDouble("time"));
		JSONObject attributes = json.getJSONObject("attributes");
		for (Iterator<String> names = attributes.keys(); names.hasNext(); ) {
			String name = names.next();
			event.attributes.put(name, attributes.getString(name));
		}
		return event;
	}

	/** Stores a new event (giving it its id and, when new, its stream) and tells the listeners. */
	static synchronized void add(Event event) {
		EventStore store = get();
		event.eventId = ++store.mLastEventId;
		store.mEvents.add(event);
		if (!store.mStreams.containsKey(event.streamKey)) {
			boolean calls = event instanceof CallEvent;
			store.mStreams.put(event.streamKey, new EventStream(event.streamKey, calls ? null : event.accountId,
					calls ? null : event.getRemoteUser(0).getTransportUri(), null));
		}
		changed(new long[] {event.eventId}, event.streamKey);
	}

	static synchronized EventStream stream(String key) {
		EventStream stored = get().mStreams.get(key);
		return stored == null ? null : new EventStream(stored.key, stored.accountId, stored.remoteUri, stored.lastSeen);
	}

	static synchronized void saveStream(EventStream stream) {
		get().mStreams.put(stream.key, new EventStream(stream.key, stream.accountId, stream.remoteUri, stream.lastSeen));
		changed(new long[0], stream.key);
	}

	static synchronized int unreadCount(String streamKey, Timestamp lastSeen) {
		int count = 0;
		for (Event event : get().mEvents) {
			boolean unseen = event instanceof MessageEvent || (event instanceof CallEvent && ((CallEvent) event).result == CallEvent.Result.Missed);
			if (event.streamKey.equals(streamKey) && event.direction == Event.Direction.Incoming && unseen
					&& (lastSeen == null || event.timestamp.compareTo(lastSeen) > 0)) {
				count++;
			}
		}
		return count;
	}

	/** Moves the call to the state (storing it first when it is new); an ending state gives the call its result. */
	static synchronized void setCallState(CallEvent call, Call.State state) {
		if (call.eventId == 0) {
			add(call);
		} else {
			changed(new long[] {call.eventId}, call.streamKey);
		}
		call.state = state;
		call.established |= state == Call.State.Established;
		if (state.isTerminal()) {
			get().mLiveCalls.remove(call.eventId);
			call.result = call.established ? CallEvent.Result.Answered
					: state == Call.State.IncomingMissed ? CallEvent.Result.Missed
					: state == Call.State.IncomingRejected || state == Call.State.Busy ? CallEvent.Result.Rejected
					: CallEvent.Result.Failed;
		} else {
			get().mLiveCalls.put(call.eventId, call);
		}
		tell(Listeners.OnCallStateChanged.class, l -> l.onCallStateChanged(call, state));
	}

	/** Keeps (active) or drops (inactive) the party's composing info for the stream. */
	static synchronized InboundComposingInfo receiveComposingInfo(EventStream stream, boolean active) {
		InboundComposingInfo info = new InboundComposingInfo(stream, stream.accountId, active);
		if (active) {
			get().mInbound.put(stream.key, info);
		} else {
			get().mInbound.remove(stream.key);
		}
		return info;
	}

	static synchronized ComposingInfo sentComposingInfo(String streamKey) {
		return get().mSent.get(streamKey);
	}

	/** Calls each registered listener of the type, later on the main thread. */
	static <T> void tell(Class<T> type, Consumer<T> call) {
		AndroidUtil.handler.post(() -> {
			for (T listener : Application.listeners.get(type)) {
				call.accept(listener);
			}
		});
	}

	static void changed(long[] eventIds, String... streamKeys) {
		ChangedEvents events = new ChangedEvents();
		events.eventIds = eventIds;
		ChangedStreams streams = new ChangedStreams();
		streams.streamKeys = streamKeys;
		tell(Listeners.OnEventsChanged.class, l -> l.onEventsChanged(events, streams));
	}

	private List<Event> find(EventQuery query) {
		List<Event> found = new ArrayList<>();
		for (Event event : mEvents) {
			if (matches(event, query)) {
				found.add(event);
			}
		}
		return found;
	}

	private static boolean matches(Event event, EventQuery query) {
		if ((query.eventType != null && !query.eventType.isInstance(event))
				|| (query.directionMask != 0 && (query.directionMask & (1 << event.direction.ordinal())) == 0)
				|| (query.streamKey != null && !query.streamKey.equals(event.streamKey))) {
			return false;
		}
		if (!(query instanceof CallEventQuery)) {
			return true;
		}
		CallEventQuery callQuery = (CallEventQuery) query;
		if (!(event instanceof CallEvent)) {
			return false;
		}
		CallEvent call = (CallEvent) event;
		return (callQuery.resultMask == 0 || (call.result != null && (callQuery.resultMask & (1 << call.result.ordinal())) != 0))
				&& (callQuery.remoteUserPattern == null || hasRemoteUserLike(call, callQuery.remoteUserPattern.toLowerCase()))
				&& (callQuery.withRecording == null || callQuery.withRecording == call.recording)
				&& (callQuery.withRecordingProtected == null || callQuery.withRecordingProtected == call.recordingProtected)
				&& (callQuery.eventIds == null || Arrays.asList(callQuery.eventIds).contains(call.eventId));
	}

	private static boolean hasRemoteUserLike(Event event, String pattern) {
		for (int i = 0; i < event.getRemoteUserCount(); i++) {
			if (event.getRemoteUser(i).getTransportUri().toLowerCase().contains(pattern)) {
				return true;
			}
		}
		return false;
	}

	private void removeAll(List<Event> removed) {
		if (removed.isEmpty()) {
			return;
		}
		mEvents.removeAll(removed);
		long[] ids = new long[removed.size()];
		Set<String> keys = new LinkedHashSet<>();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = removed.get(i).eventId;
			keys.add(removed.get(i).streamKey);
		}
		changed(ids, keys.toArray(new String[0]));
	}
}
