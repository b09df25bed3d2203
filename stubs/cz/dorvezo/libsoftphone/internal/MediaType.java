// Stand-in for the engine SDK's cz.dorvezo.libsoftphone.internal.MediaType (not served by any registry): the kind of
// media that a MIME type names.
package cz.dorvezo.libsoftphone.internal;

public enum MediaType {
	IMAGE, VIDEO, AUDIO, TEXT, APPLICATION, UNKNOWN;

	/** The kind named by the MIME type's top-level part ("image/png" is IMAGE); UNKNOWN for null or any other. */
	public static MediaType fromMimeType(String mimeType) {
		if (mimeType != null) {
			String kind = mimeType.split("/", 2)[0].trim();
			for (MediaType type : values()) {
				if (type != UNKNOWN && type.name().equalsIgnoreCase(kind)) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}
}
