package cz.dorvezo.util;

import android.app.Activity;
import android.content.Intent;

/** General helpers. */
public final class Util {
	private Util() {
	}

	/** Offers the text to the apps that take the MIME type, in a chooser with the title. */
	public static void shareFile(Activity activity, String text, String title, String mimeType, String subject,
			Object extra, Object options) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
