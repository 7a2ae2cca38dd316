package com.brametix.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Dates as the program stores them: date-times as "yyyy-MM-dd HH:mm:ss", dates as "yyyy-MM-dd".
 */
public class DateUtils {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private DateUtils() {
	}

	/** The given epoch milliseconds in local time, e.g. "2023-05-01 13:45:10". */
	public static String getBRAMETIXDateTime(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(DATE_TIME);
	}

	/** Now, e.g. "2023-05-01 13:45:10". */
	public static String getCurrentDateTime() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	/** Today, e.g. "2023-05-01". */
	public static String getCurrentDate() {
		return LocalDate.now().format(DATE);
	}
}
