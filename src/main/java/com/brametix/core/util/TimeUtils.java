package com.brametix.core.util;

import java.util.Locale;

/**
 * Play times as text.
 */
public class TimeUtils {

	private TimeUtils() {
	}

	/** Milliseconds as "HH:mm:ss": 330000 gives "00:05:30"; negative values count as 0. */
	public static String formatTime(long millis) {
		return secondToFormatTime(millis / 1000);
	}

	/** Seconds as "HH:mm:ss": 3725 gives "01:02:05"; hours go past 99 if need be. */
	public static String secondToFormatTime(long seconds) {
		long s = Math.max(0, seconds);
		return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}

	/**
	 * Milliseconds as seconds with three decimals, the form ffmpeg takes for a position or a
	 * duration: 12500 gives "12.500"; negative values count as 0.
	 */
	public static String toSecondDetailFromMills(long millis) {
		long ms = Math.max(0, millis);
		return String.format(Locale.ROOT, "%d.%03d", ms / 1000, ms % 1000);
	}
}
