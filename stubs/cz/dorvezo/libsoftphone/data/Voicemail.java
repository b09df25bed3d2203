// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): voicemail state.
package cz.dorvezo.libsoftphone.data;

public class Voicemail {
	/** The message-waiting state of one voicemail box. */
	public static class Record {
		public int newMessages;
		public int oldMessages;
	}
}
