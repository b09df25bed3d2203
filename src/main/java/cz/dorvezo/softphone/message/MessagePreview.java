/*
 * Shows a compact preview of an outgoing message: its body text plus up to four attachment
 * thumbnails in tagged card slots inflated from a layout. Callers may first hand over gallery URIs
 * with setUpPreview so thumbnails load from the picked files. showPreview then pairs those URIs
 * with the message's attachments by index, and falls back to the stored file URI for any
 * attachment without one. Images and videos load through the Glide-backed image loader, while
 * other content types get a static placeholder.
 */
package cz.dorvezo.softphone.message;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class MessagePreview extends RelativeLayout {
    /**
     * Number of attachment slots the layout provides; slot views are found by their tag prefix
     * plus an index from 0 to this value minus one.
     */
    private int mAttachmentsDisplay = 4;
    private List<Uri> mPreviewUris = new ArrayList<>();
    private ImageLoader mImageLoader;

    public MessagePreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_preview, this);

        findViewById(R.id.preview_layout).setBackgroundColor(Theme.getColor("@message_bottom_container_background"));
        mImageLoader = new ImageLoader(Glide.with(context));
    }

    /**
     * Hides every slot first, so slots filled by an earlier preview with more attachments do not
     * stay visible.
     */
    private void resetVisibility() {
        for (int index = 0; index < mAttachmentsDisplay; index++)
            ((CardView)findViewWithTag("message_preview_attachment_container" + index)).setVisibility(GONE);
    }

    public void showProgress(boolean state) {
        findViewById(R.id.message_preview_progress).setVisibility(state ? VISIBLE : GONE);
    }

    public void showPreview(MessageEvent messageEvent) {
        resetVisibility();
        ((TextView) findViewById(R.id.message_preview_text)).setText(messageEvent.getBody());
        int contentSize = messageEvent.getAttachmentCount();
        for (int index = 0; index < contentSize; index++) {
            EventAttachment attachment = messageEvent.getAttachmentAt(index);
            // With two stored URIs and three attachments, indexes 0 and 1 use those URIs and index
            // 2 gets null, so it loads from file storage instead.
            Uri uri = !mPreviewUris.isEmpty() && index < mPreviewUris.size()? mPreviewUris.get(index) : null;
            ImageView imageView = findViewWithTag("message_preview_attachment" + index);
            CardView cardView = findViewWithTag("message_preview_attachment_container" + index);
            loadMediaContent(attachment, uri, imageView);
            cardView.setVisibility(VISIBLE);

            // Stops once the last slot is filled; with six attachments, only indexes 0 to 3 are
            // shown.
            if (index == mAttachmentsDisplay - 1)
                break;
        }
    }

    /**
     * Replaces rather than appends to the stored URIs, keeping the gallery order that showPreview
     * matches by index.
     */
    public void setUpPreview(List<GalleryItem> galleryItems) {
        clearPreview();

        for (GalleryItem item : galleryItems)
            mPreviewUris.add(item.getUri());
    }

    public void clearPreview() {
        mPreviewUris.clear();
    }

    private void loadMediaContent(EventAttachment attachment, Uri sourceUri, ImageView imageView) {
        // Only image and video types get a loaded thumbnail, scaled to a square of the local
        // preview size; the placeholder shown while loading depends on whether the content is an
        // image.
        if (attachment.getContentType().startsWith("image/") || attachment.getContentType().startsWith("video/"))
            mImageLoader.loadPreview(sourceUri == null ?
                            FileStorageManager.get().getUri(attachment.getContent()) : sourceUri,
                    MediaUtils.getMediaPlaceHolder(attachment.getContentType().startsWith("image/")),
                    imageView,
                    new Size(MediaUtils.LOCAL_PREVIEW_DIM, MediaUtils.LOCAL_PREVIEW_DIM),
                    null,
                    (photoView, isSuccess) -> {
                    });

        else
            imageView.setImageDrawable(MediaUtils.getAttachmentPlaceholder(attachment, null, 1));
    }
}
