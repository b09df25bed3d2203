package cz.dorvezo.util;

import java.util.Calendar;
import java.util.Date;

/** Date and time rules of the lists that group or label their rows by day. */
public class DateTimeUtils {
	/** Whether both dates fall on the same local calendar day. */
	public static boolean isSameDay(Date first, Date second) {
		Calendar a = Calendar.getInstance();
		a.setTime(first);
		Calendar b = Calendar.getInstance();
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
