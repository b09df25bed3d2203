// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a point in time.
package cz.dorvezo.libsoftphone.event;

import java.util.Date;

public class Timestamp {
	/** Seconds since the epoch. */
	public final double value;

	public Timestamp(double value) {
		this.value = value;
	}

	public static Timestamp fromDate(Date date) {
		return new Timestamp(date.getTime() / 1000.0);
	}

	public Date toDate() {
		return new Date(Math.round(value * 1000));
	}
}
