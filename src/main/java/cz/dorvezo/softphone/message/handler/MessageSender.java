package cz.dorvezo.softphone.message.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.lifecycle.LiveData;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.softphone.util.InternalLiveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends, forwards and deletes messages through the engine, and keeps the drafts. Attachments are copied into the
 * app's files before the message goes out, off the main thread; the listeners hear of everything on the main
 * thread. Messages being sent are known by their enqueued id, drafts being saved by their stream key, messages
 * being deleted by their event id.
 */
class MessageSender {
	/**
	 * Name of the SharedPreferences file holding one JSON entry per stream key.
	 */
	private static final String DRAFTS = "drafts";

	private final InternalLiveData<ProcessingInfo> mMessagesProcessing = new InternalLiveData<>(new ProcessingInfo());
	private final InternalLiveData<ProcessingInfo> mDraftsProcessing = new InternalLiveData<>(new ProcessingInfo());
	private final InternalLiveData<ProcessingInfo> mMessagesDeleting = new InternalLiveData<>(new ProcessingInfo());
	private final InternalLiveData<Map<String, String>> mStreamKeyChanges = new InternalLiveData<>(new HashMap<>());
	private final Map<Long, Deletion> mDeletions = new HashMap<>();
	/**
	 * One thread runs attachment copies and draft saves, one at a time and in the order asked. Two
	 * saves of the same stream's draft therefore commit in that order.
	 */
	private final Executor mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Starts at 0, so the first message's enqueued id is 1. Ids never repeat within one sender.
	 */
	private long mLastEnqueuedId;

	LiveData<ProcessingInfo> getMessagesProcessing() {
		return mMessagesProcessing;
	}

	LiveData<ProcessingInfo> getDraftsProcessing() {
		return mDraftsProcessing;
	}

	LiveData<ProcessingInfo> getMessagesDeleting() {
		return mMessagesDeleting;
	}

	/** The streams whose messages went to another stream than the one they were sent to: old key to new key. */
	LiveData<Map<String, String>> getStreamKeyChanges() {
		return mStreamKeyChanges;
	}

	boolean isMessageProcessing(String messageKey) {
		return mMessagesProcessing.getValue().isProcessing(messageKey);
	}

	boolean isDraftsProcessing(String streamKey) {
		return mDraftsProcessing.getValue().isProcessing(streamKey);
	}

	/**
	 * Sends the text with copies of the attachments to the stream. The listener hears at once that it is enqueued
	 * (its key is the enqueued id), then of each attachment, then that it was sent or failed. The stream's
	 * account sends it, whatever the dial actions.
	 */
	void sendMessage(String message, String streamKey, DialActionSet actions, List<GalleryItem> attachments, MessageHandler.OnMessageSendingListener listener) {
		// The id is taken first so the processing set and the listener share the same key.
		long enqueuedId = ++mLastEnqueuedId;
		String key = String.valueOf(enqueuedId);
		mMessagesProcessing.updateValue(info -> info.add(key));
		if (listener != null)
			listener.onMessageEnqueued(streamKey, enqueuedId);

		mExecutor.execute(() -> {
			List<EventAttachment> files = new ArrayList<>();
			// With no attachments there is nothing to copy, and that counts as success. The
			// message then goes with an empty attachment array.
			boolean copied = attachments == null || copyAttachments(enqueuedId, attachments, files, listener);
			// LiveData.setValue only works on the main thread, so the send and its results go back
			// there. The attachment callbacks were posted earlier to the same handler, so they run
			// before this.
			AndroidUtil.handler.post(() -> {
				// Fires whenever a list was given, even an empty one, and also after a failed
				// copy.
				if (listener != null && attachments != null)
					listener.onAllAttachmentsProcessed();
				// Null covers both a failed copy and a send the engine refused. Both end in
				// onMessageSendFailed.
				MessageEvent sent = copied ? Instance.Events.sendMessage(streamKey, message, files.toArray(new EventAttachment[0])) : null;
				// Removed before the listener hears, so isMessageProcessing is already false
				// inside onMessageSent.
				mMessagesProcessing.updateValue(info -> info.remove(key));
				// The engine may place the message in another stream than the one asked for. The
				// old key is mapped to the new one so screens can follow it.
				if (sent != null && !streamKey.equals(sent.getStreamKey()))
					mStreamKeyChanges.updateValue(changes -> changes.put(streamKey, sent.getStreamKey()));
				if (listener == null)
					return;
				if (sent != null)
					listener.onMessageSent(sent);
				else
					listener.onMessageSendFailed(streamKey, enqueuedId);
			});
		});
	}

	/** Copies each attachment into the app's files; false when one can't be read. */
	private boolean copyAttachments(long enqueuedId, List<GalleryItem> attachments, List<EventAttachment> files, MessageHandler.OnMessageSendingListener listener) {
		Context context = AndroidUtil.getApplicationContext();
		for (int i = 0; i < attachments.size(); i++) {
			GalleryItem item = attachments.get(i);
			String name = getFileName(context, item.getUri());
			// For example, message 7's second attachment "photo.jpg" becomes
			// attachments/7_1_photo.jpg. Same-named files from other messages or positions don't
			// collide.
			File file = new File(new File(context.getFilesDir(), "attachments"), enqueuedId + "_" + i + "_" + name);
			int index = i;
			if (listener != null)
				AndroidUtil.handler.post(() -> listener.onAttachmentProcess(file, index));
			FileUtil.makeParentDirs(file);
			if (!FileUtil.copy(item.getUri(), Uri.fromFile(file))) {
				// The partial copy is removed. Returning stops the loop, so later attachments are
				// never copied.
				file.delete();
				return false;
			}
			if (listener != null)
				AndroidUtil.handler.post(() -> listener.onAttachmentProcessed(file, index, false));
			files.add(new EventAttachment(file, item.getMimeType(), name));
		}
		return true;
	}

	/** The name the providing app gives the content, else the URI's last segment. */
	private static String getFileName(Context context, Uri uri) {
		// try-with-resources accepts the null cursor a provider may return.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				return cursor.getString(0);
		}
		return uri.getLastPathSegment();
	}

	/** Sends the message's text and attachments again, to each of the streams. */
	void forwardMessage(long messageId, List<EventStream> streams) {
		MessageEvent message = findMessage(messageId);
		if (message == null)
			return;
		EventAttachment[] attachments = new EventAttachment[message.getAttachmentCount()];
		for (int i = 0; i < attachments.length; i++)
			attachments[i] = message.getAttachmentAt(i);
		// Streams are sent to in list order; an empty list sends nothing.
		for (EventStream stream : streams)
			Instance.Events.sendMessage(stream.key, message.getBody(), attachments);
	}

	/** Whether the message is there with all its attachments' files. */
	boolean isForwardAvailable(long messageId) {
		MessageEvent message = findMessage(messageId);
		if (message == null)
			return false;
		// False as soon as any attachment's file is gone, for example after
		// deleteAttachmentLocally.
		for (int i = 0; i < message.getAttachmentCount(); i++)
			if (!message.getAttachmentAt(i).getContent().exists())
				return false;
		return true;
	}

	/** Only the user's own messages can be deleted for everyone. */
	boolean isDeleteForAllSupported(long messageId) {
		MessageEvent message = findMessage(messageId);
		return message != null && message.getDirection() == Event.Direction.Outgoing;
	}

	/** Deleting from the user's own devices is always possible. */
	boolean isDeleteForMeSupported() {
		return true;
	}

	/** Deletes the message from this device only. */
	void deleteMessageLocally(long messageId) {
		Instance.Events.remove(new long[] {messageId});
	}

	/**
	 * Asks the server to delete the message, for everyone or for the user's devices. The listener hears of the
	 * deletion once the engine has dropped the message, or at once that it failed.
	 */
	void deleteMessageRemotely(long messageId, boolean forAll, MessageHandler.OnMessageDeleteListener listener) {
		MessageEvent message = findMessage(messageId);
		// Built before the engine call, so the attachment count recorded is the one from before
		// the deletion.
		Deletion deletion = message == null ? null : new Deletion(message, -1, listener);
		if (message == null || !Instance.Events.deleteRemotely(messageId, forAll)) {
			// The message given is null when it wasn't found.
			if (listener != null)
				listener.onDeleteFailed(message);
			return;
		}
		startDeletion(deletion);
	}

	/** Deletes the file of the attachment (its id is its position in the message) from this device; the message keeps it listed. */
	void deleteAttachmentLocally(long messageId, long attachmentId) {
		MessageEvent message = findMessage(messageId);
		// A position at or beyond the attachment count is ignored.
		if (message != null && attachmentId < message.getAttachmentCount())
			message.getAttachmentAt((int) attachmentId).getContent().delete();
	}

	/** As deleteMessageRemotely, for one attachment of the message (its id is its position in the message). */
	void deleteAttachmentRemotely(long messageId, long attachmentId, boolean forAll, MessageHandler.OnMessageDeleteListener listener) {
		MessageEvent message = findMessage(messageId);
		Deletion deletion = message == null ? null : new Deletion(message, (int) attachmentId, listener);
		// The bounds check comes before the engine call, so an out-of-range position never reaches
		// the engine.
		if (message == null || attachmentId >= message.getAttachmentCount() || !Instance.Events.deleteAttachmentRemotely(messageId, (int) attachmentId, forAll)) {
			if (listener != null)
				listener.onDeleteFailed(message);
			return;
		}
		startDeletion(deletion);
	}

	/**
	 * Keyed by event id. A second deletion of the same message replaces the first, along with its
	 * listener.
	 */
	private void startDeletion(Deletion deletion) {
		long id = deletion.message.getEventId();
		mDeletions.put(id, deletion);
		mMessagesDeleting.updateValue(info -> info.add(String.valueOf(id)));
	}

	/** Ends the deletions that the engine has carried out: the message is gone, or has an attachment fewer. */
	void onEventsChanged(ChangedEvents changedEvents, ChangedStreams changedStreams) {
		if (changedEvents.eventIds == null)
			return;
		for (long id : changedEvents.eventIds) {
			Deletion deletion = mDeletions.get(id);
			if (deletion == null)
				continue;
			MessageEvent now = findMessage(id);
			// A whole-message deletion waits until the message is gone. An attachment deletion
			// waits until the count differs from the one at the start. For example, one that began
			// with 3 attachments ends when the message shows 2 or vanishes.
			if (now != null && (deletion.attachment < 0 || now.getAttachmentCount() == deletion.attachmentCount))
				continue;
			// Cleared before the listener hears, so it already sees the message as not deleting.
			mDeletions.remove(id);
			mMessagesDeleting.updateValue(info -> info.remove(String.valueOf(id)));
			if (deletion.listener == null)
				continue;
			if (deletion.attachment < 0)
				deletion.listener.onMessageDeleted(deletion.message);
			else
				deletion.listener.onAttachmentDeleted(deletion.message, deletion.attachment);
		}
	}

	/**
	 * Fetches every message event and scans them one by one, so the cost grows with the history.
	 */
	private static MessageEvent findMessage(long messageId) {
		EventQuery query = new EventQuery();
		query.eventType = MessageEvent.class;
		for (Event event : Instance.Events.fetch(query).events)
			if (event.getEventId() == messageId)
				return (MessageEvent) event;
		return null;
	}

	/** The stream's draft, or null. */
	DraftData loadDraftData(String streamKey) {
		String saved = drafts().getString(streamKey, null);
		if (saved == null)
			return null;
		try {
			JSONObject draft = new JSONObject(saved);
			List<GalleryItem> attachments = new ArrayList<>();
			JSONArray items = draft.getJSONArray("attachments");
			for (int i = 0; i < items.length(); i++)
				attachments.add(new GalleryItem(Uri.parse(items.getJSONObject(i).getString("uri")), items.getJSONObject(i).optString("mimeType", null)));
			return new DraftData(draft.getString("message"), attachments);
		} catch (JSONException e) {
			// A draft that can't be parsed reads as no draft; the stored entry stays.
			return null;
		}
	}

	/** Keeps the text and attachments as the stream's draft (an empty one clears it); the callback hears when it is saved. */
	void saveDraft(String streamKey, String message, List<GalleryItem> attachments, MessageHandler.OnDraftSavedCallback callback) {
		mDraftsProcessing.updateValue(info -> info.add(streamKey));
		mExecutor.execute(() -> {
			SharedPreferences.Editor editor = drafts().edit();
			// Empty text with no attachments removes the entry, so loadDraftData then gives null
			// rather than an empty draft.
			if ((message == null || message.isEmpty()) && (attachments == null || attachments.isEmpty())) {
				editor.remove(streamKey);
			} else {
				try {
					JSONArray items = new JSONArray();
					if (attachments != null)
						for (GalleryItem item : attachments)
							items.put(new JSONObject().put("uri", item.getUri().toString()).putOpt("mimeType", item.getMimeType()));
					// A null message is stored as "", so loadDraftData's getString("message")
					// finds it.
					editor.putString(streamKey, new JSONObject().put("message", message == null ? "" : message).put("attachments", items).toString());
				} catch (JSONException e) {
					// Keys are literals and values are strings here, so put is not expected to
					// throw.
					throw new IllegalStateException(e);
				}
			}
			// commit rather than apply: the write has finished before the callback is posted.
			editor.commit();
			AndroidUtil.handler.post(() -> {
				mDraftsProcessing.updateValue(info -> info.remove(streamKey));
				if (callback != null)
					callback.onDraftSaved();
			});
		});
	}

	void clearDraft(String streamKey) {
		// This does not go through the executor. A saveDraft for the stream that is still queued
		// commits after this, and its draft stands.
		drafts().edit().remove(streamKey).apply();
	}

	private static SharedPreferences drafts() {
		return AndroidUtil.getApplicationContext().getSharedPreferences(DRAFTS, Context.MODE_PRIVATE);
	}

	/**
	 * A remote deletion awaiting the engine's change event, as kept in mDeletions.
	 */
	private static class Deletion {
		final MessageEvent message;
		/** The attachment's position, or -1 for the whole message. */
		final int attachment;
		/** How many attachments the message had when the deletion began. */
		final int attachmentCount;
		final MessageHandler.OnMessageDeleteListener listener;

		Deletion(MessageEvent message, int attachment, MessageHandler.OnMessageDeleteListener listener) {
			this.message = message;
			this.attachment = attachment;
			attachmentCount = message.getAttachmentCount();
			this.listener = listener;
		}
	}
}
