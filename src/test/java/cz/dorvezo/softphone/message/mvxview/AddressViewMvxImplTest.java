/*
 * Drives the message screen's address view in Robolectric: typed and pasted text, contact search
 * results, a contact's number dialog and the delete button each change the recipient list. The
 * test checks that list together with the bubble row and the listener calls. The steps share one
 * view and build on each other, so later counts depend on what earlier steps left.
 */
package cz.dorvezo.softphone.message.mvxview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.softphone.contact.ContactListView;
import cz.dorvezo.softphone.contact.ContactLoader;
import cz.dorvezo.softphone.message.AddressLayout;
import cz.dorvezo.softphone.message.MessageDetailActivity;
import cz.dorvezo.softphone.message.TestContacts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The "To:" field: recipients from typed numbers and from contacts, toggled and removed. */
@RunWith(RobolectricTestRunner.class)
public class AddressViewMvxImplTest {
	@Test
	public void recipientsAreAddedToggledAndRemoved() {
		// Granted before the activity is built, so the contact searches below run with the
		// permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		TestContacts.install();
		MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		AddressViewMvxImpl view = new AddressViewMvxImpl(activity, activity.getLifecycle(), container, new ContactLoader(activity), new ImageLoader(Glide.with(activity)));
		List<String> heard = new ArrayList<>();
		view.registerListener(new AddressViewMvx.Listener() {
			@Override
			public void onAddressClicked() {
				// Joins the recipients at each call so the order of notifications can be checked
				// after the contact steps.
				heard.add(String.join(";", view.getRecipientsList().getValue()));
			}

			@Override
			public void onBackClick() {
			}
		});
		TextView input = container.findViewById(R.id.address_input);
		AddressLayout bubbles = container.findViewById(R.id.addressbar);
		ContactListView contacts = container.findViewById(R.id.contactListView);

		// The trailing comma ends the entry: spaces are dropped, giving +420123456, and the input
		// clears.
		input.setText("+420 123 456, ");
		assertEquals(List.of("+420123456"), view.getRecipientsList().getValue());
		assertEquals("", input.getText().toString());
		// Without dashes this is the same number, so adding it again removes it; one child stays
		// in the bubble row, so the first bubble added later is child 1.
		view.addNumberToRecipientsList("+420-123-456", null);
		assertEquals(List.of(), view.getRecipientsList().getValue());
		assertEquals(1, bubbles.getChildCount());

		input.setText("ali");
		// Runs main-looper work due within 200 ms so the search for the typed text fills the
		// adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, contacts.getAdapter().getCount());
		contacts.getAdapter().getView(0, null, contacts).performClick();
		assertEquals("Alice Smith", ((TextView) bubbles.getChildAt(1).findViewById(R.id.name_view)).getText().toString());

		input.setText("bob");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		contacts.getAdapter().getView(0, null, contacts).performClick();
		// Bob has two numbers, so clicking him opens a picker dialog; position 1 picks the second.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView numbers = dialog.findViewById(R.id.phone_list);
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 1, 1);
		assertEquals(List.of("+420111222333", "+420777888999"), view.getRecipientsList().getValue());
		// One entry per addition, with Alice's number second; the toggle-off added none.
		assertEquals(List.of("+420123456", "+420111222333", "+420111222333;+420777888999"), heard);

		// The first press still leaves three children; the second removes the last recipient,
		// Bob's number.
		container.findViewById(R.id.delete_btn).performClick();
		assertEquals(3, bubbles.getChildCount());
		container.findViewById(R.id.delete_btn).performClick();
		assertEquals(List.of("+420111222333"), view.getRecipientsList().getValue());
		assertEquals(2, bubbles.getChildCount());

		// A pasted list adds each address; the text after the last separator stays to be finished.
		input.setText("+420 1, +420 2, +420 3");
		assertEquals(List.of("+420111222333", "+4201", "+4202"), view.getRecipientsList().getValue());
		assertEquals("+420 3", input.getText().toString());
	}
}
