package com.dordavio.antisnoop.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels for times and durations, in the local time zone.
 */
public class DateTimeUtils {

	/**
	 * The local date and time of day.
	 */
	public static String format(long time) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
	}

	/**
	 * Milliseconds as hours, minutes and seconds, leading zero parts left out. Example: 3725000
	 * gives "1h 2m 5s", 65000 gives "1m 5s".
	 */
	public static String durationUsed(long duration) {
		long seconds = duration / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		if (hours > 0) {
			return hours + "h " + minutes + "m " + seconds % 60 + "s";
		}
		if (minutes > 0) {
			return minutes + "m " + seconds % 60 + "s";
		}
		return seconds + "s";
	}

	/**
	 * "Today", "Yesterday", else the date.
	 */
	public static String prettyDate(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		if (sameDay(day, today)) {
			return "Today";
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(day, today)) {
			return "Yesterday";
		}
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
