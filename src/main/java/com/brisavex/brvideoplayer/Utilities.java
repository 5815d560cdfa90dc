/*
 * Formats a millisecond duration as m:ss below one hour and as h:mm:ss from one hour up. Minutes
 * and seconds are remainders after whole hours and whole minutes, so 75,000 ms gives "1:15" and
 * 3,725,000 ms gives "1:02:05".
 */
package com.brisavex.brvideoplayer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utilities {
	public static String formatTimeMillis(long timemillis) {
		String formatted_time;
		// Below 3,600,000 ms the whole-hours term is 0, so the minutes value is the full minute
		// count.
		if (timemillis < 3600000) {
			formatted_time = String.format(
					Locale.getDefault(),
					"%01d:%02d",

					TimeUnit.MILLISECONDS.toMinutes(timemillis)
							- TimeUnit.HOURS
									.toMinutes(TimeUnit.MILLISECONDS
											.toHours(timemillis)),

					TimeUnit.MILLISECONDS.toSeconds(timemillis)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(timemillis)));
		} else {
			formatted_time = String.format(
					Locale.getDefault(),
					"%01d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(timemillis),

					TimeUnit.MILLISECONDS.toMinutes(timemillis)
							- TimeUnit.HOURS
									.toMinutes(TimeUnit.MILLISECONDS
											.toHours(timemillis)),

					TimeUnit.MILLISECONDS.toSeconds(timemillis)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(timemillis)));

		}
		return formatted_time;
	}
}
