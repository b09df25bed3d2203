package cz.dorvezo.softphone.message;

import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.event.EventStream;

/** The screen of one conversation: the stream named by the intent's "streamKey". */
public class MessageDetailActivity extends Activity {
	private EventStream mEventStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String streamKey = getIntent().getStringExtra("streamKey");
		mEventStream = streamKey == null ? null : EventStream.load(streamKey);
	}

	/** The conversation shown, or null. */
	public EventStream getEventStream() {
		return mEventStream;
	}
}
