package cz.dorvezo.softphone.message;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.softphone.app.SoftphoneActivity;
import cz.dorvezo.softphone.contact.ContactLoader;
import cz.dorvezo.softphone.message.mvxview.AddressViewMvx;
import cz.dorvezo.softphone.message.mvxview.AddressViewMvxImpl;

import java.util.ArrayList;

/**
 * Where another app's share (text, image or video) arrives: the "To:" field chooses the recipients, and Next
 * hands the share, as it came, to {@link PreviewActivity} with them.
 */
public class ShareActivity extends SoftphoneActivity implements AddressViewMvx.Listener {
	private AddressViewMvxImpl mAddressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_layout);
		mAddressView = new AddressViewMvxImpl(this, getLifecycle(), findViewById(R.id.share_address), new ContactLoader(this), new ImageLoader(Glide.with(this)));
		mAddressView.registerListener(this);
		findViewById(R.id.next_button).setOnClickListener(v -> next());
	}

	private void next() {
		// Leaving the field adds the address still being typed, as the field does whenever it loses focus.
		getWindow().getDecorView().clearFocus();
		// Copies the list so later changes in the field do not reach the extras.
		ArrayList<String> recipients = new ArrayList<>(mAddressView.getRecipientsList().getValue());
		// A copy of the incoming intent keeps the share's action, type and extras. Only the target
		// class and the recipients are changed.
		startActivity(new Intent(getIntent()).setClass(this, PreviewActivity.class)
				.putStringArrayListExtra(PreviewActivity.SELECTED_CONTACT_LIST, recipients));
		// Finished so that going back from the preview does not return here.
		finish();
	}

	@Override
	public void onAddressClicked() {
	}

	@Override
	public void onBackClick() {
		finish();
	}
}
