/*
 * Static helpers split a millisecond count into whole hours, minutes and seconds, rebuild a count
 * from those parts, format it as text, and change the time held by a TimerClass. The split methods
 * build on each other: minutes subtract the whole hours first, and seconds subtract both hours and
 * minutes, so minutes and seconds stay within 0 to 59 for non-negative input.
 */
package com.zalrafen.timeswipe;

import java.util.concurrent.TimeUnit;

public class TimerController {
	public static int getHours(long milliseconds) {
		return (int) TimeUnit.MILLISECONDS.toHours(milliseconds);
	}

	public static int getMinutes(long milliseconds) {
		// Example: 3,725,000 ms is 1 whole hour, the remaining 125,000 ms gives 2 minutes, and
		// getSeconds then leaves 5.
		return (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds - TimeUnit.HOURS.toMillis(getHours(milliseconds)));
	}

	public static int getSeconds(long milliseconds) {
		return (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds - (TimeUnit.HOURS.toMillis(getHours(milliseconds)) + TimeUnit.MINUTES.toMillis(getMinutes(milliseconds))) );
	}

	public static long convertToMilliseconds(int hours, int minutes, int seconds) {
		long milliseconds = (
				TimeUnit.HOURS.toMillis(hours) +
				TimeUnit.MINUTES.toMillis(minutes) +
				TimeUnit.SECONDS.toMillis(seconds)
				);

		return milliseconds;
	}

	/**
	 * Zero-valued leading units are dropped, so 90,000 ms gives "1m 30s", and any time under one
	 * second gives an empty string.
	 */
	public static String getFormatedTime(long time) {
		int h = getHours(time);
		int m = getMinutes(time);
		int s = getSeconds(time);
		String formatedTime = "";

		if (h > 0) { formatedTime = h + "h " + m + "m " + s + "s"; }
		else if (m > 0) { formatedTime = m + "m " + s + "s"; }
		else if (s > 0) { formatedTime = s + "s"; }

		return formatedTime;
	}
	
	public static String getFormatedTimeLeadingZero(long time) {
		String formatedTime = leadingZero(getHours(time)) + ":" +
							  leadingZero(getMinutes(time)) + ":" +
							  leadingZero(getSeconds(time));

		return formatedTime;
	}
	
	public static String leadingZero(int i) {
		// Pads single digits to two characters, as 7 to "07", so the clock reads hh:mm:ss.
		return (i < 10) ? "0" + i : String.valueOf(i);
	}
	
	public static TimerClass incrementHours(TimerClass tcTimer, int offset) {
		// A step that would make the time negative is ignored and the timer keeps its old time;
		// the same object is changed in place and returned.
		long ms = tcTimer.getTime() + (1000 * 60 * 60 * offset);
		if (ms >= 0) { tcTimer.setTime(ms); }
		return tcTimer;
	}

	public static TimerClass incrementMinutes(TimerClass tcTimer, int offset) {
		long ms = tcTimer.getTime() + (1000 * 60 * offset);
		if (ms >= 0) { tcTimer.setTime(ms); }
		return tcTimer;
	}

	public static TimerClass incrementSeconds(TimerClass tcTimer, int offset) {
		long ms = tcTimer.getTime() + (1000 * offset);
		if (ms >= 0) { tcTimer.setTime(ms); }
		return tcTimer;
	}

	public static TimerClass setTimer(TimerClass tcTimer, int hours, int minutes, int seconds) {
		long ms = convertToMilliseconds(hours, minutes, seconds);
		tcTimer.setTime(ms);
		return tcTimer;
	}
}
