/*
 * Checks that times under an hour print as minutes:seconds and times from 3,600,000 ms on print as
 * hours:minutes:seconds.
 */
package com.brisavex.brvideoplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest
{
	@Test
	public void formatsMinutesBelowAnHourAndHoursFromAnHourOn()
	{
		assertEquals("1:05", Utilities.formatTimeMillis(65000));
		assertEquals("59:59", Utilities.formatTimeMillis(3599999));
		assertEquals("1:00:00", Utilities.formatTimeMillis(3600000));
		assertEquals("1:02:05", Utilities.formatTimeMillis(3725000));
	}
}
