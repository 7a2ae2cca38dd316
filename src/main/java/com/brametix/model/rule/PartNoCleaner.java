package com.brametix.model.rule;

import com.brametix.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns file names into search keywords for movie and TV titles, and pads numbers.
 */
public class PartNoCleaner {

	/** Bracketed parts: [..], (..), {..}, 【..】, 「..」. */
	private static final Pattern BRACKETS = Pattern.compile("\\[[^\\]]*\\]|\\([^)]*\\)|\\{[^}]*\\}|【[^】]*】|「[^」]*」");
	/** Codes the program writes into names. */
	private static final Pattern CODES = Pattern.compile("(?i)(?<![A-Za-z0-9])(MOVIE-\\d+|IMDB-TT\\d+)");
	/**
	 * Where the title ends: a year after the title, a season/episode or CD mark, or a release tag
	 * (resolution, source, codec, audio, edition).
	 */
	private static final Pattern TITLE_END = Pattern.compile("(?i)(?<![A-Za-z0-9])("
			+ "(19|20)\\d{2}"
			+ "|S\\d{1,2}[ ._-]?E\\d{1,4}|S\\d{1,2}|E\\d{1,4}|EP\\d{1,4}|\\d{1,4}[화회]"
			+ "|cd\\d{1,2}|disc\\d{1,2}|part[ ._-]?\\d{1,2}"
			+ "|\\d{3,4}p|4k|uhd|hdr|hdtv|hdrip|bluray|blu-ray|bdrip|brrip|dvdrip|dvd|webrip|web-?dl|remux"
			+ "|x26[45]|h\\.?26[45]|hevc|avc|xvid|divx|aac\\d?|ac3|dts|ddp?\\d?"
			+ "|proper|repack|extended|unrated|uncut|limited|internal|dubbed|subbed|korsub|hardsub"
			+ ")(?![A-Za-z0-9])");
	private static final Pattern SEPARATORS = Pattern.compile("[._\\s]+");

	private PartNoCleaner() {
	}

	/**
	 * The title part of a movie or TV file name: bracketed parts, the program's MOVIE-/IMDB- codes
	 * and everything from the year or the first release tag on are dropped, dots and underscores
	 * become blanks. "The.Matrix.1999.1080p.BluRay.x264-GRP" gives "The Matrix", "상류사회 (박해일,수애)
	 * (MOVIE-172010)" gives "상류사회", "Show.S01E03.720p" gives "Show". When nothing is left the
	 * trimmed input comes back; null gives "".
	 */
	public static String cleanTitleForMovie(String name) {
		if(Utils.isEmpty(name)){
			return "";
		}
		String text = BRACKETS.matcher(name).replaceAll(" ");
		text = CODES.matcher(text).replaceAll(" ");
		text = SEPARATORS.matcher(text).replaceAll(" ").trim();

		Matcher m = TITLE_END.matcher(text);
		while(m.find()){
			// a year at the very start is the title itself ("1917", "2012")
			if(m.start() == 0){
				continue;
			}
			text = text.substring(0, m.start());
			break;
		}
		text = text.replaceAll("[\\s\\-:,&+]+$", "").replaceAll("^[\\s\\-:,&+]+", "").trim();
		return text.isEmpty() ? name.trim() : text;
	}

	/** Pads the number text with leading zeros to the length: ("3", 2) gives "03"; longer text stays. */
	public static String numberFill(String number, int length) {
		String text = number == null ? "" : number.trim();
		StringBuilder sb = new StringBuilder();
		for(int i = text.length(); i < length; i++){
			sb.append('0');
		}
		return sb.append(text).toString();
	}
}
