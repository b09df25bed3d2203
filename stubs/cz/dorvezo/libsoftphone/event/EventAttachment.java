// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a file sent or received with a message.
package cz.dorvezo.libsoftphone.event;

import java.io.File;

public class EventAttachment {
	private final File mContent;
	private final String mContentType;
	private final String mOriginalFilename;

	/** An attachment of the file's content, of the MIME type, under the name that the sender gave it. */
	public EventAttachment(File content, String contentType, String originalFilename) {
		mContent = content;
		mContentType = contentType;
		mOriginalFilename = originalFilename;
	}

	public File getContent() {
		return mContent;
	}

	public String getContentType() {
		return mContentType;
	}

	public String getOriginalFilename() {
		return mOriginalFilename;
	}
}
