package com.brametix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers of the program.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Splits the text at the delimiter and capitalizes every word of every piece; blank pieces and
	 * repeats are dropped. "anna bell, lily" with "," gives [Anna Bell, Lily].
	 */
	public static List<String> convertCapitalizeList(String text, String delimiter) {
		List<String> list = new ArrayList<>();
		if(Utils.isEmpty(text)){
			return list;
		}
		for(String piece : text.split(Pattern.quote(delimiter))){
			String name = capitalizeWords(piece);
			if(!name.isEmpty() && !list.contains(name)){
				list.add(name);
			}
		}
		return list;
	}

	/**
	 * "anna  BELL" gives "Anna Bell": each blank-separated word gets an upper-case first letter and
	 * lower-case rest, and runs of blanks become one.
	 */
	static String capitalizeWords(String text) {
		StringBuilder sb = new StringBuilder();
		for(String word : text.trim().split("\\s+")){
			if(word.isEmpty()){
				continue;
			}
			if(sb.length() > 0){
				sb.append(' ');
			}
			sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT));
			sb.append(word.substring(1).toLowerCase(Locale.ROOT));
		}
		return sb.toString();
	}
}
