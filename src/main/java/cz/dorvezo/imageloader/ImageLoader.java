package cz.dorvezo.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.internal.ContactsUtil;

/** Loads contact photos and media previews through Glide; results come on the main thread. */
public class ImageLoader {
	private final RequestManager mGlide;

	public ImageLoader(RequestManager glide) {
		mGlide = glide;
	}

	public interface Callback<T> {
		/** The loaded image, or null when there is none. */
		void onLoaded(@Nullable T result);
	}

	public interface PreviewCallback {
		void onPreviewLoaded(ImageView view, boolean isSuccess);
	}

	/** The photo of the party's contact, or null when the party is no address-book contact or has no photo. */
	public void loadNotificationAvatar(StreamParty party, boolean round, Callback<Bitmap> callback) {
		loadContactAvatar(party.contactId, round, callback);
	}

	/** The contact's photo, or null when it is no address-book contact or has no photo. */
	public void loadContactAvatar(@Nullable ContactId contactId, boolean round, Callback<Bitmap> callback) {
		// These cases answer at once, on the calling thread, before the method returns.
		if (contactId == null || contactId.source != ContactSource.ADDRESS_BOOK) {
			callback.onLoaded(null);
			return;
		}
		RequestBuilder<Bitmap> request = mGlide.asBitmap().load(Uri.parse(ContactsUtil.getLookupUri(contactId.id)));
		if (round) {
			// circleCrop makes the bitmap round, with transparent corners.
			request = request.circleCrop();
		}
		request.into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				callback.onLoaded(resource);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				callback.onLoaded(null);
			}

			// The callback must stop using the bitmap once Glide clears it here, since Glide may
			// then reuse it.
			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}

	/** Shows a thumbnail of the image or video at the URI in the view, the placeholder meanwhile and the error drawable if it fails. */
	public void loadPreview(Uri uri, Drawable placeholder, ImageView view, Size size, @Nullable Drawable error, PreviewCallback callback) {
		// override decodes at the given size, not the view's measured size; centerCrop fills it
		// and cuts off the overflow.
		mGlide.load(uri)
				.placeholder(placeholder)
				.error(error)
				.override(size.getWidth(), size.getHeight())
				.centerCrop()
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						callback.onPreviewLoaded(view, false);
						// Returning false lets Glide go on and put the error drawable into the
						// view.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						callback.onPreviewLoaded(view, true);
						// Returning false lets Glide still set the drawable on the view; the
						// callback only learns of success.
						return false;
					}
				})
				.into(view);
	}
}
