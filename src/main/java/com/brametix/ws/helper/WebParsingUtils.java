package com.brametix.ws.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reading values out of text found in tool output and web pages.
 */
public class WebParsingUtils {

	private static final Pattern CLOCK = Pattern.compile("(\\d{1,3}):(\\d{1,2})(?::(\\d{1,2}))?(?:[.,]\\d+)?");
	private static final Pattern HOURS = Pattern.compile("(?i)(\\d+)\\s*(?:시간|h(?:ours?|rs?)?)(?![a-z])");
	private static final Pattern MINUTES = Pattern.compile("(?i)(\\d+)\\s*(?:분|m(?:in(?:utes?|s)?)?)(?![a-z])");
	private static final Pattern SECONDS = Pattern.compile("(?i)(\\d+)\\s*(?:초|s(?:ec(?:onds?|s)?)?)(?![a-z])");

	private WebParsingUtils() {
	}

	/**
	 * A running time in seconds: "00:02:07.30" and "1:23:45" (h:mm:ss), "12:34" (m:ss),
	 * "120분", "1시간 30분", "1h 30m", "95 min". 0 when the text holds no time.
	 */
	public static int getVideoLengthFromFormat(String text) {
		if(text == null) {
			return 0;
		}
		Matcher c = CLOCK.matcher(text);
		if(c.find()) {
			int a = Integer.parseInt(c.group(1));
			int b = Integer.parseInt(c.group(2));
			if(c.group(3) != null) {
				return a * 3600 + b * 60 + Integer.parseInt(c.group(3));
			}
			return a * 60 + b;
		}
		int seconds = 0;
		Matcher h = HOURS.matcher(text);
		if(h.find()) seconds += Integer.parseInt(h.group(1)) * 3600;
		Matcher m = MINUTES.matcher(text);
		if(m.find()) seconds += Integer.parseInt(m.group(1)) * 60;
		Matcher s = SECONDS.matcher(text);
		if(s.find()) seconds += Integer.parseInt(s.group(1));
		return seconds;
	}
}
