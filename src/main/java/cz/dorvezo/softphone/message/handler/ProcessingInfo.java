package cz.dorvezo.softphone.message.handler;

import java.util.HashSet;
import java.util.Set;

/** The keys of what is being processed (messages being sent, drafts being saved, messages being deleted). */
public class ProcessingInfo {
	/**
	 * A key is in or out. Adding it twice and removing it once clears it.
	 */
	private final Set<String> mKeys = new HashSet<>();

	void add(String key) {
		mKeys.add(key);
	}

	void remove(String key) {
		mKeys.remove(key);
	}

	public boolean isProcessing(String key) {
		return mKeys.contains(key);
	}
}
