/*
 * Tracks typing indicators in both directions. Outgoing state is sent per stream through the
 * library, with a one-second guard that drops a repeat of the same state for the same stream.
 * Incoming state is rebuilt from the library's active composing infos and published to observers
 * through LiveData.
 */
package cz.dorvezo.softphone.message.handler;

import android.os.Handler;

import androidx.lifecycle.LiveData;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.ComposingInfo;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.InboundComposingInfo;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.softphone.util.InternalLiveData;

import java.util.HashMap;
import java.util.Map;

public class ComposingInfoHandler {
	private final InternalLiveData<TypingStatusInfo> mTypingStatus = new InternalLiveData<>(new TypingStatusInfo());
	private final Handler mHandler = new Handler();
	/**
	 * Maps each stream key to the last typing state sent for it; an entry lasts about one second.
	 */
	private Map<String, Boolean> mRecentMessages = new HashMap<>();

	public LiveData<TypingStatusInfo> getTypingStatus() {
		return mTypingStatus;
	}

	/**
	 * Synchronized because callers may come from different threads. The removal callback runs on
	 * the Handler's thread, under the same lock.
	 */
	public synchronized void sendComposingMessage(String streamKey, boolean isTyping) {
		// Example: true sent for stream A at 0 ms, then true again at 500 ms is dropped. False at
		// 500 ms differs, so it is sent and overwrites the entry. The removal scheduled at 0 ms
		// then clears it at about 1000 ms.
		if (streamKey == null || mRecentMessages.containsKey(streamKey) && mRecentMessages.get(streamKey) == isTyping)
			return;

		StreamQuery query = new StreamQuery();
		query.withStreamKeys = new String[]{streamKey};

		StreamFetchResult result = Instance.Events.fetch(query);
		// An unknown key sends and records nothing, so the next call tries the fetch again.
		if (result.streams.length == 0)
			return;

		EventStream stream = result.streams[0];
		// An active inbound info for the same stream is reused as the object to send; otherwise a
		// new one is made for the default account.
		ComposingInfo composingInfo = fetchComposingInfo(stream);
		if (composingInfo == null)
			composingInfo = new ComposingInfo(stream, Instance.Registration.getDefaultAccountId());

		composingInfo.active = isTyping;
		Instance.Events.sendComposingInfo(composingInfo);
		mRecentMessages.put(streamKey, isTyping);
		// The same state may be sent again for this stream after one second
		mHandler.postDelayed(() -> {
			synchronized (this) {
				mRecentMessages.remove(streamKey);
			}
		}, 1000);
	}

	public void onComposingInfoChanged() {
		mTypingStatus.getValue().reset();
		for (ComposingInfo composingInfo : Instance.Events.getActiveComposingInfos())
			mTypingStatus.getValue().setTyping(composingInfo.stream.key, composingInfo.active);

		// Observers are notified before inactive entries are cleared, so they see a stream that
		// just stopped typing once.
		mTypingStatus.notifyObservers();
		mTypingStatus.getValue().clearInactive();
	}

	private ComposingInfo fetchComposingInfo (EventStream eventStream) {
		InboundComposingInfo[] remoteInfos = Instance.Events.getActiveComposingInfos();
		if (remoteInfos.length > 0) {
			for (ComposingInfo remoteInfo : remoteInfos) {
				if (remoteInfo.stream.equals(eventStream))
					return remoteInfo;
			}
		}

		return null;
	}
}
