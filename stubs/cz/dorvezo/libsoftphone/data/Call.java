// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a call's states.
package cz.dorvezo.libsoftphone.data;

public class Call {
	public enum State {
		Trying, IncomingRinging, Established,
		IncomingMissed, IncomingRejected, IncomingForwarded, IncomingAnsweredElsewhere, Unauthorized, Busy, Error, Terminated;

		/** True for the states that end a call. */
		public boolean isTerminal() {
			return ordinal() > Established.ordinal();
		}
	}
}
