// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the kind of a medium.
package cz.dorvezo.libsoftphone.internal;

public enum MediaType {
	IMAGE, VIDEO, AUDIO, TEXT, UNKNOWN;

	/** The kind of the MIME type ("image/png": IMAGE; "text/…" and documents: TEXT); UNKNOWN for null and others, never null. */
	public static MediaType fromMimeType(String mimeType) {
		if (mimeType == null) {
			return UNKNOWN;
		}
		String type = mimeType.toLowerCase();
		if (type.startsWith("image/")) {
			return IMAGE;
		} else if (type.startsWith("video/")) {
			return VIDEO;
		} else if (type.startsWith("audio/")) {
			return AUDIO;
		} else if (type.startsWith("text/") || type.equals("application/pdf") || type.startsWith("application/msword")
				|| type.startsWith("application/vnd.openxmlformats-officedocument")) {
			return TEXT;
		}
		return UNKNOWN;
	}
}
