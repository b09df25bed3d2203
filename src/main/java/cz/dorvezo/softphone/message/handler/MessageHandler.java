/*
 * Single entry point for messaging. One instance, created by init and fetched with getInstance,
 * registers itself with the application's listeners and receives new messages, event changes and
 * inbound typing info. It splits the work across three helpers it owns: a receiver for incoming
 * messages, notifications and read marks; a sender for sending, forwarding, drafts and deletion;
 * and a composing handler for typing state. Nearly every public method just forwards to one
 * helper, so callers never hold the helpers directly. The nested interfaces are the callbacks
 * callers pass to those operations.
 */
package cz.dorvezo.softphone.message.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.InboundComposingInfo;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.Timestamp;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.softphone.app.NotificationHandler;
import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.message.data.GalleryItem;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MessageHandler implements Listeners.OnNewMessage, Listeners.OnComposingInfo, Listeners.OnEventsChanged {
	private static final Log LOG = new Log(MessageHandler.class);

	/**
	 * Null until init runs; getInstance returns it as is, so calls made before init get null.
	 */
	private static MessageHandler sInstance;

	private MessageReceiver mReceiver;
	private MessageSender mSender;
	private ComposingInfoHandler mComposing;

	private MessageHandler(NotificationHandler notificationHandler) {
		Application.listeners.register(this);

		mReceiver = new MessageReceiver(notificationHandler);
		mSender = new MessageSender();
		mComposing = new ComposingInfoHandler();
	}

	public static void init(NotificationHandler notificationHandler) {
		// Each call builds a fresh instance with new helpers and replaces the one getInstance
		// returns.
		sInstance = new MessageHandler(notificationHandler);
	}

	public static MessageHandler getInstance() {
		return sInstance;
	}

	@Override
	public void onNewMessage(MessageEvent event) {
		mReceiver.onNewMessage(event);
	}

	public void clearMessageNotifications() {
		mReceiver.clearMessageNotifications();
	}

	public String getNotificationChannel() {
		return mReceiver.getNotificationChannel();
	}

	public void markMessagesRead(@NonNull String streamKey, Timestamp timestamp) {
		mReceiver.markMessagesRead(streamKey, timestamp);
	}

	public void markMessagesRead(@NonNull String streamKey) {
		// Same as the two-argument form with a null timestamp.
		mReceiver.markMessagesRead(streamKey, null);
	}

	public void markMessagesRead(List<String> streamKeys) {
		mReceiver.markMessagesRead(streamKeys);
	}

	public void showChimeMessageNotification(List<ChimeChatMessage> messages, String contactName) {
		mReceiver.processChimeNotification(messages, contactName);
	}

	public void clearChimeMessageNotifications() {
		mReceiver.clearChimeMessageNotifications();
	}

	public LiveData<ProcessingInfo> getMessagesProcessing() {
		return mSender.getMessagesProcessing();
	}

	public LiveData<ProcessingInfo> getDraftsProcessing() {
		return mSender.getDraftsProcessing();
	}

	public LiveData<ProcessingInfo> getMessagesDeleting() {
		return mSender.getMessagesDeleting();
	}

	public LiveData<Map<String, String>> getStreamKeyChanges() {
		return mSender.getStreamKeyChanges();
	}

	public boolean isMessageProcessing(String messageKey) {
		return mSender.isMessageProcessing(messageKey);
	}

	public boolean isDraftProcessing(String streamKey) {
		// Forwards to the sender's isDraftsProcessing, which takes the stream key.
		return mSender.isDraftsProcessing(streamKey);
	}

	public DraftData loadDraftData(String streamKey) {
		return mSender.loadDraftData(streamKey);
	}

	public void saveDraft(@NonNull final String streamKey, String message, @Nullable List<GalleryItem> attachments, OnDraftSavedCallback draftSavedCallback) {
		mSender.saveDraft(streamKey, message, attachments, draftSavedCallback);
	}

	public void clearDraft(@NonNull String streamKey) {
		mSender.clearDraft(streamKey);
	}

	/**
	 * Message text and stream key are required, while actions, attachments and listener may be
	 * null; PreviewActivity passes null actions and listener, and null attachments when it has
	 * none.
	 */
	public void sendMessage(@NonNull String message, @NonNull String streamKey, @Nullable DialActionSet actions, @Nullable List<GalleryItem> attachments, @Nullable OnMessageSendingListener listener) {
		mSender.sendMessage(message, streamKey, actions, attachments, listener);
	}

	public void forwardMessage(long messageId, @NonNull List<EventStream> streams) {
		mSender.forwardMessage(messageId, streams);
	}

	public boolean isForwardAvailable(long messageId) {
		return mSender.isForwardAvailable(messageId);
	}

	public boolean isDeleteForAllSupported(long messageId) {
		return mSender.isDeleteForAllSupported(messageId);
	}

	public boolean isDeleteForMeSupported() {
		return mSender.isDeleteForMeSupported();
	}
	public void deleteMessageLocally(long messageId) {
		mSender.deleteMessageLocally(messageId);
	}

	public void deleteMessageRemotely(long messageId, boolean forAll, OnMessageDeleteListener listener) {
		mSender.deleteMessageRemotely(messageId, forAll, listener);
	}

	public void deleteAttachmentLocally(long messageId, long attachmentId) {
		mSender.deleteAttachmentLocally(messageId, attachmentId);
	}

	public void deleteAttachmentRemotely(long messageId, long attachmentId, boolean forAll, OnMessageDeleteListener listener) {
		mSender.deleteAttachmentRemotely(messageId, attachmentId, forAll, listener);
	}

	@Override
	public void onEventsChanged(ChangedEvents changedEvents, ChangedStreams changedStreams) {
		// The sender handles the change first, then the receiver gets only the changed streams.
		mSender.onEventsChanged(changedEvents, changedStreams);
		mReceiver.onEventsChanged(changedStreams);
	}

	@Override
	public void onComposingInfo(InboundComposingInfo info) {
		// Typing state is refreshed only while some app activity is active. Updates that arrive in
		// the background are skipped, but the next refresh rebuilds the full state from the
		// library's active infos.
		if (Activity.isAnyActive())
			mComposing.onComposingInfoChanged();
	}

	public LiveData<TypingStatusInfo> getTypingStatus() {
		return mComposing.getTypingStatus();
	}

	public void sendComposingMessage(String streamKey, boolean isTyping) {
		mComposing.sendComposingMessage(streamKey, isTyping);
	}

	/**
	 * Every method has an empty default, so a listener overrides only the outcomes it needs.
	 */
	public interface OnMessageDeleteListener {
		default void onMessageDeleted(MessageEvent messageEvent) {}
		default void onAttachmentDeleted(MessageEvent messageEvent, long attachmentId) {}
		default void onDeleteFailed(MessageEvent messageEvent) {}
	}

	public interface OnDraftSavedCallback {
		void onDraftSaved();
	}

	/**
	 * Only onMessageEnqueued and onMessageSent must be implemented; the failure and attachment
	 * progress callbacks are optional.
	 */
	public interface OnMessageSendingListener {
		void onMessageEnqueued(String streamKey, long enqueuedMessageId);

		default void onMessageSendFailed(String streamKey, long enqueuedMessageId) {}

		void onMessageSent(MessageEvent event);

		default void onAllAttachmentsProcessed() {}

		default void onAttachmentProcess(File file, int index) {}

		default void onAttachmentProcessed(File file, int index, boolean isPreview) {}
	}
}
