/*
 * Checks that the preview strip of an outgoing message shows the message text, one visible slot
 * for each attachment up to the four slots checked, and a progress indicator. It then checks that
 * a later message without attachments hides the slots again.
 */
package cz.dorvezo.softphone.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;

import java.io.File;

/** The preview strip of an outgoing message. */
@RunWith(RobolectricTestRunner.class)
public class MessagePreviewTest {
	@Test
	public void previewShowsTheTextAndASlotPerAttachment() {
		Instance.Registration.saveAccount(new AccountXml("1"));
		MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
		// The preview is built with null attributes and made the activity's content, so its views
		// can be found by id and by tag.
		MessagePreview preview = new MessagePreview(activity, null);
		activity.setContentView(preview);
		File dir = activity.getFilesDir();
		MessageEvent message = EngineFeed.message("1", "sip:bob@example.com", "Two files",
				new EventAttachment(new File(dir, "a.png"), "image/png", "a.png"),
				new EventAttachment(new File(dir, "b.pdf"), "application/pdf", "b.pdf"));

		preview.showPreview(message);
		preview.showProgress(true);

		assertEquals("Two files", ((TextView) preview.findViewById(R.id.message_preview_text)).getText().toString());
		// Four slots are tagged container0 to container3; two attachments fill the first two and
		// leave the others gone.
		int[] visibility = new int[4];
		for (int i = 0; i < 4; i++)
			visibility[i] = preview.findViewWithTag("message_preview_attachment_container" + i).getVisibility();
		assertEquals(View.VISIBLE, visibility[0]);
		assertEquals(View.VISIBLE, visibility[1]);
		assertEquals(View.GONE, visibility[2]);
		assertEquals(View.GONE, visibility[3]);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.message_preview_progress).getVisibility());
		// The second attachment is a PDF, and its slot shows a GradientDrawable instead of an
		// image.
		android.widget.ImageView file = preview.findViewWithTag("message_preview_attachment1");
		assertEquals(android.graphics.drawable.GradientDrawable.class, file.getDrawable().getClass());

		// A message without attachments hides the first slot again, so each showPreview call
		// resets the slots.
		preview.showPreview(EngineFeed.message("1", "sip:bob@example.com", "None"));
		assertEquals(View.GONE, preview.findViewWithTag("message_preview_attachment_container0").getVisibility());
	}
}
