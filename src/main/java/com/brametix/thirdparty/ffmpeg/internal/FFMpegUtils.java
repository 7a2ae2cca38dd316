package com.brametix.thirdparty.ffmpeg.internal;

import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpegUtils;

/**
 * Small helpers for building ffmpeg command lines.
 */
public class FFMpegUtils {

	private FFMpegUtils() {
	}

	/**
	 * Formats a duration as an ffmpeg time code, e.g. 3725 seconds gives "01:02:05".
	 */
	public static String toTimecode(long duration, TimeUnit unit) {
		return FFmpegUtils.toTimecode(duration, unit);
	}
}
