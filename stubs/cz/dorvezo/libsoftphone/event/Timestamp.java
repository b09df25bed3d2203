// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a point in time.
package cz.dorvezo.libsoftphone.event;

import java.util.Date;

public class Timestamp implements Comparable<Timestamp> {
	private static long sLastNow;

	/** Seconds since the epoch. */
	public final double value;

	public Timestamp(double value) {
		this.value = value;
	}

	public static Timestamp fromDate(Date date) {
		return new Timestamp(date.getTime() / 1000.0);
	}

	/** Now, and always later than the last now, so that events and read marks keep their order. */
	static synchronized Timestamp now() {
		sLastNow = Math.max(System.currentTimeMillis(), sLastNow + 1);
		return new Timestamp(sLastNow / 1000.0);
	}

	public Date toDate() {
		return new Date(Math.round(value * 1000));
	}

	@Override
	public int compareTo(Timestamp other) {
		return Double.compare(value, other.value);
	}
}
