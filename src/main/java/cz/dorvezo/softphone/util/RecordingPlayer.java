package cz.dorvezo.softphone.util;

/**
 * Plays call recordings, one at a time, and is stopped when the screen that played one is left. Nothing in the app
 * starts a recording, so stopping finds nothing playing.
 */
public class RecordingPlayer {
	/**
	 * Created with the class, so getInstance always returns the same object.
	 */
	private static final RecordingPlayer sInstance = new RecordingPlayer();

	public static RecordingPlayer getInstance() {
		return sInstance;
	}

	/**
	 * Safe to call at any time; with nothing playing it has no effect.
	 */
	public void stopRecording() {
	}
}
