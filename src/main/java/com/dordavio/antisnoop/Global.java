package com.dordavio.antisnoop;

/**
 * Preference keys shared by the screens and the schedule.
 */
public final class Global {

	public static final String KEY_FLAG_GREY = "flag_grey";
	public static final String KEY_FLAG_GREEN = "flag_green";
	public static final String KEY_FLAG_RED = "flag_red";

	public static final String KEY_SCHEDULE = "schedule";
	public static final String KEY_SCHEDULE_DATE = "schedule_date";
	public static final String KEY_SCHEDULE_DURATION = "schedule_duration";
	public static final String KEY_SCHEDULE_FREQ = "schedule_freq";
	public static final String KEY_SCHEDULE_FREQ_UNIT = "schedule_freq_unit";
}
