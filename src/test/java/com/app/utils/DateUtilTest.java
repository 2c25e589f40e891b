/*
 * Sets the default time zone to the whole-hour offset where the local hour is 18 right now. It
 * then checks that DateUtil.getMondayStamp falls on Monday at 00:00 in that zone, and restores the
 * previous zone afterwards.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;

import com.soldelor.app.AppTestSupport;

import org.junit.Test;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class DateUtilTest extends AppTestSupport {

	@Test
	public void mondayStampTakenInTheEveningIsMondayMidnight() {
		TimeZone old = TimeZone.getDefault();
		// floorMod keeps the offset in -12..11. At 09:xx UTC, 18-9+12=21 and 21-12 gives +9. At
		// 23:xx UTC, 18-23+12=7 gives -5.
		int offset = Math.floorMod(18 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset))); // where it is 18:xx now
		try {
			Calendar monday = Calendar.getInstance();
			monday.setTimeInMillis(DateUtil.getMondayStamp());
			assertEquals(Arrays.asList(Calendar.MONDAY, 0, 0), Arrays.asList(monday.get(Calendar.DAY_OF_WEEK),
					monday.get(Calendar.HOUR_OF_DAY), monday.get(Calendar.MINUTE)));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
