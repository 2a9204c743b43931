package com.dordavio.antisnoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordavio.antisnoop.util.DateTimeUtils;

import org.junit.Test;

import java.util.Calendar;

public class DateTimeUtilsTest {

	@Test
	public void durationLeavesOutLeadingZeroParts() {
		assertEquals("1h 0m 5s", DateTimeUtils.durationUsed(3605000));
		assertEquals("1m 5s", DateTimeUtils.durationUsed(65000));
		assertEquals("5s", DateTimeUtils.durationUsed(5999));
	}

	@Test
	public void prettyDateNamesTodayAndYesterday() {
		Calendar cal = Calendar.getInstance();
		assertEquals("Today", DateTimeUtils.prettyDate(cal.getTimeInMillis()));
		cal.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals("Yesterday", DateTimeUtils.prettyDate(cal.getTimeInMillis()));
		cal.add(Calendar.DAY_OF_YEAR, -1);
		assertTrue(DateTimeUtils.prettyDate(cal.getTimeInMillis()).contains(String.valueOf(cal.get(Calendar.YEAR))));
	}
}
