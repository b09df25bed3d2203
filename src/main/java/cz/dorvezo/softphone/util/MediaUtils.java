package cz.dorvezo.softphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.internal.MediaType;
import cz.dorvezo.util.Units;

import java.io.IOException;
import java.io.InputStream;

/** Pictures of media: decoded images, and placeholders for what has no thumbnail (yet). */
public final class MediaUtils {
	/** The side, in pixels, of the thumbnails of local media. */
	public static final int LOCAL_PREVIEW_DIM = 256;

	/**
	 * Side of a placeholder at scale 1; scale 2 gives twice this on each side.
	 */
	private static final int PLACEHOLDER_DP = 48;

	private MediaUtils() {
	}

	/** What an image or a video shows until its thumbnail is loaded. */
	public static Drawable getMediaPlaceHolder(boolean isImage) {
		// Always the standard size, unlike attachment placeholders.
		return placeholder(AndroidUtil.getColor(isImage ? R.color.image_placeholder : R.color.video_placeholder), 1);
	}

	/**
	 * What an attachment without a thumbnail shows: a tile in the colour, or in the colour of its kind (audio
	 * or any other file) when null, {@code scale} times the standard size.
	 */
	public static Drawable getAttachmentPlaceholder(EventAttachment attachment, @Nullable Integer color, int scale) {
		if (color == null)
			color = AndroidUtil.getColor(MediaType.fromMimeType(attachment.getContentType()) == MediaType.AUDIO ? R.color.audio_placeholder : R.color.attachment_placeholder);
		return placeholder(color, scale);
	}

	/** The image at the URI, or null when it can't be read or decoded. */
	@Nullable
	public static Bitmap getBitmap(Uri uri) {
		try (InputStream in = AndroidUtil.getApplicationContext().getContentResolver().openInputStream(uri)) {
			// A null stream from the resolver and data BitmapFactory can't decode both give null.
			// The stream is closed either way.
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static Drawable placeholder(int color, int scale) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The corner radius stays 6 dp whatever the scale.
		drawable.setCornerRadius(Units.dp(6));
		drawable.setSize(Units.dp(PLACEHOLDER_DP) * scale, Units.dp(PLACEHOLDER_DP) * scale);
		return drawable;
	}
}
