package com.brametix.util;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Character class checks and the release date found in a file name.
 */
public class PatternUtil {

	private static final Pattern HANGUL = Pattern.compile("[\\uAC00-\\uD7A3\\u1100-\\u11FF\\u3131-\\u318E]");
	/** Hiragana, katakana (also half-width) and the katakana phonetic extensions. */
	private static final Pattern JAPANESE = Pattern.compile("[\\u3040-\\u309F\\u30A0-\\u30FF\\u31F0-\\u31FF\\uFF66-\\uFF9F]");
	private static final Pattern ENGLISH = Pattern.compile("[A-Za-z]");

	/** 2018-08-01, 2018.08.01, 2018_08_01, 2018 08 01 or 20180801. */
	private static final Pattern DATE_YYYYMMDD = Pattern.compile("(?<!\\d)((?:19|20)\\d{2})([-._ ]?)(\\d{2})\\2(\\d{2})(?!\\d)");
	/** Scene style 18.08.01 (two-digit year, always with a separator). */
	private static final Pattern DATE_YYMMDD = Pattern.compile("(?<!\\d)(?<!\\d\\.)(\\d{2})([-._ ])(\\d{2})\\2(\\d{2})(?!\\d)(?!\\.\\d)");

	private PatternUtil() {
	}

	public static boolean isIncludeHangul(String text) {
		return text != null && HANGUL.matcher(text).find();
	}

	public static boolean isIncludeJapanese(String text) {
		return text != null && JAPANESE.matcher(text).find();
	}

	public static boolean isIncludeEng(String text) {
		return text != null && ENGLISH.matcher(text).find();
	}

	/**
	 * The first valid calendar date in the text as "yyyy-MM-dd", or "" when there is none.
	 * "Site.18.08.01.Name" gives "2018-08-01", "name 20190312" gives "2019-03-12"; "2037121" gives
	 * "" (seven digits are no date).
	 */
	public static String getDateStr(String text) {
		if(Utils.isEmpty(text)){
			return "";
		}
		Matcher m = DATE_YYYYMMDD.matcher(text);
		while(m.find()){
			String date = toDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			if(date != null){
				return date;
			}
		}
		m = DATE_YYMMDD.matcher(text);
		while(m.find()){
			int year = toFullYear(Integer.parseInt(m.group(1)));
			String date = toDate(year, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			if(date != null){
				return date;
			}
		}
		return "";
	}

	/**
	 * A two-digit year: up to next year's two digits it is 20yy, otherwise 19yy.
	 */
	public static int toFullYear(int yy) {
		int nextYear = (LocalDate.now().getYear() + 1) % 100;
		return yy <= nextYear ? 2000 + yy : 1900 + yy;
	}

	/** "yyyy-MM-dd" for a valid date, null otherwise. */
	public static String toDate(int year, int month, int day) {
		try {
			return LocalDate.of(year, month, day).toString();
		} catch (DateTimeException e) {
			return null;
		}
	}
}
