/*
 * Shares an image into the app and checks that PreviewActivity sends it, with the typed text, once
 * to each chosen target. The targets are an existing conversation stream and a contact number,
 * both passed as intent extras. Sending finishes on another thread, so the test polls the store
 * through sent() before it checks each stored outgoing message.
 */
package cz.dorvezo.softphone.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.softphone.message.handler.MessageHandlerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing an image from another app into the conversations chosen for it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
	/**
	 * Collects the stored message events matching direction mask 2, the same mask
	 * MessageHandlerTest uses to find only the message it sent; PreviewActivityTest and
	 * ShareActivityTest both use this helper.
	 */
	static List<MessageEvent> sent() {
		EventQuery query = new EventQuery();
		query.eventType = MessageEvent.class;
		query.directionMask = 2;
		List<MessageEvent> sent = new ArrayList<>();
		for (Event event : Instance.Events.fetch(query).events)
			sent.add((MessageEvent) event);
		return sent;
	}

	@Test
	public void sharedImageIsSentToTheChosenStreamsAndContacts() throws Exception {
		Instance.Registration.saveAccount(new AccountXml("1"));
		// Receiving a message creates the stream, so its key can be chosen as a share target.
		String bob = EngineFeed.message("1", "sip:bob@example.com", "Hi").getStreamKey();
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// Writes a real 4x4 PNG so the sent attachment has content whose length can be
			// compared with the file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> streams = new ArrayList<>(List.of(bob));
		ArrayList<String> contacts = new ArrayList<>(List.of("+420 111 222 333"));
		Intent share = new Intent(Intent.ACTION_SEND)
				.setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
				.putStringArrayListExtra(PreviewActivity.SELECTED_STREAM_LIST, streams)
				.putStringArrayListExtra(PreviewActivity.SELECTED_CONTACT_LIST, contacts);

		PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, share).setup().get();
		((android.widget.EditText) activity.findViewById(R.id.edit_message_view)).setText("Look");
		activity.findViewById(R.id.send_button).performClick();

		// Sending runs off the main thread, so the test waits until both messages are stored
		// before it checks anything else.
		MessageHandlerTest.waitFor(() -> sent().size() == 2);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<String> streamKeys = new ArrayList<>();
		for (MessageEvent message : sent()) {
			streamKeys.add(message.getStreamKey());
			assertEquals("Look", message.getBody());
			assertEquals(1, message.getAttachmentCount());
			assertEquals(image.length(), message.getAttachmentAt(0).getContent().length());
		}
		assertTrue(streamKeys.contains(bob));
		// The contact number becomes a stream of account 1, with the spaces removed from the
		// number.
		assertTrue(streamKeys.contains("1/+420111222333"));
	}
}
