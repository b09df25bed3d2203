package cz.dorvezo.softphone.message.data;

import android.net.Uri;

/** A file chosen to go with a message: its URI and MIME type. */
public class GalleryItem {
	private final Uri mUri;
	/**
	 * Both values are kept as given and never change.
	 */
	private final String mMimeType;

	public GalleryItem(Uri uri, String mimeType) {
		mUri = uri;
		mMimeType = mimeType;
	}

	public Uri getUri() {
		return mUri;
	}

	public String getMimeType() {
		return mMimeType;
	}
}
