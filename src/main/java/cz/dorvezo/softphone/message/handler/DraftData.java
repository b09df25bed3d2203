package cz.dorvezo.softphone.message.handler;

import cz.dorvezo.softphone.message.data.GalleryItem;

import java.util.List;

/** A message the user started in a conversation and left unsent. */
public class DraftData {
	public final String message;
	public final List<GalleryItem> attachments;

	/**
	 * Package-private, so drafts are made only inside this package.
	 */
	DraftData(String message, List<GalleryItem> attachments) {
		this.message = message;
		this.attachments = attachments;
	}
}
