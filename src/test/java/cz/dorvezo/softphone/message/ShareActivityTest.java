/*
 * Checks the full text-share flow. The test resolves a plain-text ACTION_SEND against the app's
 * manifest, starts the activity it finds, types an address and presses next. The activity must
 * finish and start PreviewActivity, which is built from that same intent. Pressing send stores one
 * message, with the shared text, in the stream for the typed number.
 */
package cz.dorvezo.softphone.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.softphone.message.handler.MessageHandlerTest;

/** Another app shares a text: the app resolves the share, its "To:" field takes the address, the preview sends. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	@Test
	public void sharedTextIsSentToTheTypedAddress() throws Exception {
		Instance.Registration.saveAccount(new AccountXml("1"));
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello");
		// Resolving through the package manager checks that the manifest declares an exported
		// activity for plain-text shares.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, PackageManager.MATCH_DEFAULT_ONLY);
		assertNotNull(target);
		assertTrue(target.activityInfo.exported);
		share.setClassName(target.activityInfo.packageName, target.activityInfo.name);

		// The activity class is loaded from the resolved name, so whichever activity the manifest
		// names is the one that runs.
		Activity shareActivity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), share).setup().get();
		((TextView) shareActivity.findViewById(R.id.address_input)).setText("+420 123 456");
		shareActivity.findViewById(R.id.next_button).performClick();
		assertTrue(shareActivity.isFinishing());

		// The intent the share screen started is passed on unchanged, so the extras it carries are
		// what the preview sends.
		Intent preview = shadowOf(shareActivity).getNextStartedActivity();
		PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
		activity.findViewById(R.id.send_button).performClick();

		MessageHandlerTest.waitFor(() -> PreviewActivityTest.sent().size() == 1);
		MessageEvent message = PreviewActivityTest.sent().get(0);
		// The typed number ends up in account 1's stream key with its spaces removed.
		assertEquals("1/+420123456", message.getStreamKey());
		assertEquals("Hello", message.getBody());
	}
}
