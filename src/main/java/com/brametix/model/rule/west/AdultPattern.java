package com.brametix.model.rule.west;

import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Western adult scene names: "[prefix - ]Site.YY.MM.DD.Actor.Name[.And.Actor.Name].Title.Words.XXX.
 * 1080p.MP4-GROUP" (dots, blanks or underscores; the year may have four digits).
 */
public class AdultPattern {

	/** Site and date; actors, title and tags follow. */
	private static final Pattern SCENE = Pattern.compile(
			"(?<![A-Za-z0-9])([A-Za-z][A-Za-z0-9]*)[ ._](\\d{2}|(?:19|20)\\d{2})[ ._](\\d{2})[ ._](\\d{2})(?![0-9A-Za-z])");

	/** The first token of the release tags that end actors and title. */
	private static final Pattern TAG = Pattern.compile(
			"(?i)(xxx|\\d{3,4}p|4k|uhd|sd|hd|hevc|x26[45]|h26[45]|mp4.*|wmv.*|mkv.*|avi.*|webrip.*|web-?dl.*|web|hdtv|prt|\\[.*)");

	private static final Pattern SEPARATOR = Pattern.compile("[ ._]+");

	private AdultPattern() {
	}

	/**
	 * The scene information of a file name or title, or null when it is no scene name (also for
	 * null, an invalid date or a site name of digits only).
	 * "RARBG - FallInLovia.18.08.01.Tulum.XXX.1080p.MP4-KTR" gives maker FallInLovia, date
	 * 2018-08-01, actors [Tulum]; "Site.19.03.12.Anna.Bell.And.Lily.Rose.Hot.Day.XXX" gives actors
	 * [Anna Bell, Lily Rose] and title "Hot Day".
	 */
	public static WestFileInfo parseWestFileInfo(String name) {
		if(Utils.isEmpty(name)){
			return null;
		}
		String text = name.trim();
		Matcher m = SCENE.matcher(text);
		while(m.find()){
			int year = m.group(2).length() == 2 ? PatternUtil.toFullYear(Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(2));
			String date = PatternUtil.toDate(year, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			if(date == null){
				continue;
			}
			List<String> words = new ArrayList<>();
			String rest = text.substring(m.end()).trim();
			if(!rest.isEmpty()){
				for(String token : SEPARATOR.split(rest)){
					if(token.isEmpty()){
						continue;
					}
					if(TAG.matcher(token).matches()){
						break;
					}
					words.add(token);
				}
			}
			List<String> actors = new ArrayList<>();
			int idx = readActors(words, actors);
			String title = String.join(" ", words.subList(idx, words.size()));
			return new WestFileInfo(m.group(1), date, actors, title);
		}
		return null;
	}

	/**
	 * Reads names of one or two words, joined by "And" or "&", from the front of the words; returns
	 * the index of the first word after them. A name is two words unless the next word is "And" or
	 * the last one.
	 */
	private static int readActors(List<String> words, List<String> actors) {
		int idx = 0;
		while(idx < words.size()){
			String name;
			if(idx + 1 < words.size() && !isAnd(words.get(idx + 1))){
				name = capitalize(words.get(idx)) + " " + capitalize(words.get(idx + 1));
				idx += 2;
			}else{
				name = capitalize(words.get(idx));
				idx += 1;
			}
			if(!actors.contains(name)){
				actors.add(name);
			}
			if(idx < words.size() && isAnd(words.get(idx))){
				idx++;
			}else{
				break;
			}
		}
		return idx;
	}

	private static boolean isAnd(String word) {
		return "and".equalsIgnoreCase(word) || "&".equals(word);
	}

	private static String capitalize(String word) {
		return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
	}
}
