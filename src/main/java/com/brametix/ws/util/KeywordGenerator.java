package com.brametix.ws.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search keywords made from file names.
 */
public class KeywordGenerator {

	private static final Pattern EXTENSION = Pattern.compile("(?i)\\.(avi|mp4|m4v|mkv|wmv|asf|mov|mpg|mpeg|ts|tp|flv|webm|rmvb|3gp|smi|srt)$");
	private static final Pattern BRACKETS = Pattern.compile("\\[[^\\]]*\\]|\\([^)]*\\)|\\{[^}]*\\}|【[^】]*】|「[^」]*」|（[^）]*）");
	/**
	 * What ends the title part of a TV file name: episode and season numbers, broadcast dates,
	 * quality, source and codec words.
	 */
	private static final Pattern MARKER = Pattern.compile("(?i)(?<![\\p{L}\\d])("
			+ "S\\d{1,2}\\s?E\\d{1,4}|S\\d{1,2}|E\\d{1,4}|EP\\s?\\d{1,4}|Ep\\.\\s?\\d{1,4}"
			+ "|시즌\\s?\\d+|season\\s?\\d+|제?\\s?\\d{1,4}\\s?[회화부]|\\d{1,4}\\s?(?:회|화)"
			+ "|\\d{8}|\\d{6}|\\d{4}[.\\-]\\d{2}[.\\-]\\d{2}"
			+ "|\\d{3,4}p|HDTV|WEB-?DL|WEB-?RIP|WEB|BluRay|BDRip|DVDRip|x264|x265|H\\.?264|H\\.?265|HEVC|AAC|AC3|NEXT|END|완결|특집"
			+ ")(?![\\p{L}\\d])");
	private static final Pattern YEAR = Pattern.compile("(?<!\\d)(19|20)\\d{2}(?!\\d)");

	private KeywordGenerator() {
	}

	/**
	 * The programme title of a TV file name or title: extension, bracketed parts, and everything
	 * from the first episode, season, date or quality mark on are dropped; dots and underscores
	 * become spaces. "런닝맨.E512.200712.720p-NEXT.mp4" gives "런닝맨",
	 * "Moonlight.Diner.S02E03.1080p.WEB-DL.mkv" gives "Moonlight Diner". "" for null.
	 */
	public static String getKeywordForTV(String name) {
		if(name == null) {
			return "";
		}
		String text = EXTENSION.matcher(name.trim()).replaceAll("");
		text = BRACKETS.matcher(text).replaceAll(" ");
		text = text.replace('.', ' ').replace('_', ' ').replaceAll("\\s+", " ").trim();
		String cleaned = text;
		Matcher m = MARKER.matcher(text);
		if(m.find() && m.start() > 0) {
			cleaned = text.substring(0, m.start());
		}
		// A year after the title ends it too ("The Robot Family 2022 E01" gives "The Robot Family").
		Matcher y = YEAR.matcher(cleaned);
		while(y.find()) {
			if(y.start() > 0) {
				cleaned = cleaned.substring(0, y.start());
				break;
			}
		}
		cleaned = cleaned.replaceAll("[\\s\\-–~,:;+]+$", "").replaceAll("^[\\s\\-–~,:;+]+", "").trim();
		if(cleaned.isEmpty()) {
			cleaned = MARKER.matcher(text).replaceAll(" ").replaceAll("\\s+", " ").trim();
		}
		return cleaned;
	}
}
