package cz.dorvezo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

/** Small helpers of the app: its font on texts, sharing. */
public final class Util {
	/** The font family of the app's texts. */
	private static final String FONT_FAMILY = "sans-serif";

	private Util() {
	}

	/**
	 * Reads text.length(), so the text must not be null. The span covers the whole text.
	 */
	public static SpannableString getFontSpannableString(String text) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new TypefaceSpan(FONT_FAMILY), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** Offers the content (readable by the app chosen) to other apps, through a chooser with the title. */
	public static void shareFile(Activity activity, Uri content, String chooserTitle, String mimeType, String subject,
			String[] recipients, String[] ccRecipients) {
		// The two overloads differ only in the second parameter, Uri or String. A bare null
		// argument there does not compile as either.
		Intent intent = createSendIntent(mimeType, subject, recipients, ccRecipients);
		intent.putExtra(Intent.EXTRA_STREAM, content);
		// Lets the chosen app open the content URI. Without the flag, a content URI that is not
		// exported cannot be read by the receiver.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/** Offers the text to other apps, through a chooser with the title. */
	public static void shareFile(Activity activity, String text, String chooserTitle, String mimeType, String subject,
			String[] recipients, String[] ccRecipients) {
		Intent intent = createSendIntent(mimeType, subject, recipients, ccRecipients);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * The subject is always put, even when null. Null recipient arrays leave their extras out.
	 */
	private static Intent createSendIntent(String mimeType, String subject, String[] recipients, String[] ccRecipients) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (recipients != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}
		if (ccRecipients != null) {
			intent.putExtra(Intent.EXTRA_CC, ccRecipients);
		}
		return intent;
	}
}
