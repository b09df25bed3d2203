package cz.dorvezo.softphone.message;

import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.event.EventStream;

/** A conversation's screen; it is opened with the conversation's key in the extra "streamKey". */
public class MessageDetailActivity extends Activity {
	private EventStream mEventStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String streamKey = getIntent().getStringExtra("streamKey");
		// Without the extra the stream stays null, and getEventStream() then returns null.
		mEventStream = streamKey == null ? null : EventStream.load(streamKey);
	}

	public EventStream getEventStream() {
		return mEventStream;
	}
}
