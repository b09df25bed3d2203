package cz.dorvezo.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date and time rules of the lists that group or label their rows by day. */
public class DateTimeUtils {
	/** Whether both dates fall on the same local calendar day. */
	public static boolean isSameDay(Date first, Date second) {
		// Compares calendar fields in the default time zone, so 23:59 and 00:01 of the next day
		// differ. The times within the day are ignored.
		Calendar a = Calendar.getInstance();
		a.setTime(first);
		Calendar b = Calendar.getInstance();
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** The start of today (local time). */
	public Date getDateBoundaryToday() {
		return getDayStart(0);
	}

	/**
	 * The start of tomorrow, which is also the end of today.
	 */
	public Date getDateBoundaryTomorrow() {
		return getDayStart(1);
	}

	public Date getDateBoundaryDayAfterTomorrow() {
		return getDayStart(2);
	}

	public Date getDateBoundaryYesterday() {
		return getDayStart(-1);
	}

	/** The date without its time, as the device's locale writes it. */
	public String getFormattedDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/**
	 * Midnight today, moved by whole days. Calendar.add rolls over months and years, so -1 on 1
	 * January gives 31 December. The time is cleared before the add, so the result is always a
	 * midnight.
	 */
	private static Date getDayStart(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return day.getTime();
	}
}
