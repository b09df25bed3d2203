package cz.dorvezo.data;

/** A ringtone or text tone: "default", "silent" or the sound's URI. */
public class RingtoneItem {
	private final String mResource;

	/**
	 * Kept as given, whichever of the three forms it is.
	 */
	public RingtoneItem(String resource) {
		mResource = resource;
	}

	public String getResource() {
		return mResource;
	}
}
