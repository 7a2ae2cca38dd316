package com.brametix.model.rule;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PartGubunType;
import com.brametix.util.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CD / episode part of a file name (the "part gubun") and the name of the group the file
 * belongs to.
 * <ul>
 * <li>"Title.S01E03.720p" is episode "S01E03" of group "Title"; "Title 1x03" gives "S01E03";
 * "Title.E05", "Title EP05", "Title Episode 5" and "제목 5화"/"5회" give "E05".</li>
 * <li>"Title.cd1", "Title - Part 2", "Title disc2", "Title pt1" give "CD1", "CD2", ...; adult
 * files "ABC-123-1" / "ABC-123_2" and "ABC-123A" / "ABC-123B" give "CD1" / "CD2" of group
 * "ABC-123".</li>
 * <li>Anything else is one whole file: {@link PartGubunType#Full}.</li>
 * </ul>
 * The group string is the name in front of the CD/episode mark without trailing separators, so
 * every file of the group starts with it (usable as a LIKE prefix).
 */
public class CDEPNoManager {

	private static final String B = "(?<![A-Za-z0-9])";

	private static final Pattern SEASON_EPISODE = Pattern.compile("(?i)" + B + "S(\\d{1,2})[ ._-]?E(\\d{1,4})(?!\\d)");
	private static final Pattern SEASON_X_EPISODE = Pattern.compile("(?i)" + B + "(\\d{1,2})x(\\d{2,3})(?![0-9A-Za-z])");
	private static final Pattern CD_PART = Pattern.compile("(?i)" + B + "(?:cd|disc|disk|part|pt)[ ._-]?(\\d{1,2})(?!\\d)");
	private static final Pattern EPISODE = Pattern.compile("(?i)" + B + "(?:e|ep|episode)[ ._-]?(\\d{1,4})(?!\\d)");
	private static final Pattern EPISODE_KOR = Pattern.compile("(?<!\\d)(\\d{1,4})\\s?[화회](?![가-힣])");
	/** An adult code followed by -1 / _2 (a separator and one digit ending the name or a token). */
	private static final Pattern ADULT_CD_NO = Pattern.compile("(?i)" + B + "(\\d{0,4}[A-Za-z]{2,6}-\\d{2,5})[-_]([1-9])(?![0-9A-Za-z])");
	/** An adult code followed by A or B. */
	private static final Pattern ADULT_CD_AB = Pattern.compile("(?i)" + B + "(\\d{0,4}[A-Za-z]{2,6}-?\\d{2,5})[-_]?([AB])(?![0-9A-Za-z])");

	private static final Pattern TRAILING_SEPARATORS = Pattern.compile("[\\s._\\-\\[(]+$");

	private CDEPNoManager() {
	}

	/**
	 * The part gubun of the file: for TV episode marks first ("S01E03", "E05"), for every other
	 * media type CD/part marks ("CD1"); {@link PartGubunType#Full} when there is none.
	 */
	public static String getCDEPStr(MediaType mediaType, MovieFileEntity entity) {
		String name = entity == null ? null : entity.getFileName();
		if(Utils.isEmpty(name)){
			return PartGubunType.Full.name();
		}
		Mark mark;
		if(mediaType == MediaType.TV){
			mark = findEpisode(name);
			if(mark == null){
				mark = findCD(name);
			}
		}else{
			mark = findCD(name);
		}
		return mark == null ? PartGubunType.Full.name() : mark.gubun;
	}

	/** The group string of the file name, see {@link #getGroupStrCanLikeQuery(String)}. */
	public static String getGroupStrCanLikeQuery(MovieFileEntity entity) {
		return getGroupStrCanLikeQuery(entity == null ? null : entity.getFileName());
	}

	/**
	 * The file name in front of its CD or episode mark, trailing separators cut: "Movie.cd1" and
	 * "Movie.cd2" give "Movie", "Show.S01E03.720p" gives "Show", "ABC-123-2" gives "ABC-123". A name
	 * without a mark is returned trimmed; null gives "".
	 */
	public static String getGroupStrCanLikeQuery(String fileName) {
		if(fileName == null){
			return "";
		}
		Mark mark = findEpisode(fileName);
		Mark cd = findCD(fileName);
		if(mark == null || (cd != null && cd.start < mark.start)){
			mark = cd;
		}
		if(mark == null){
			return fileName.trim();
		}
		String group = TRAILING_SEPARATORS.matcher(fileName.substring(0, mark.start)).replaceAll("").trim();
		return group.isEmpty() ? fileName.trim() : group;
	}

	/** Where a mark starts in the name and the part gubun it stands for. */
	private static class Mark {
		final int start;
		final String gubun;

		Mark(int start, String gubun) {
			this.start = start;
			this.gubun = gubun;
		}
	}

	private static Mark findEpisode(String name) {
		Matcher m = SEASON_EPISODE.matcher(name);
		if(m.find()){
			return new Mark(m.start(), seasonEpisode(m.group(1), m.group(2)));
		}
		m = SEASON_X_EPISODE.matcher(name);
		if(m.find()){
			return new Mark(m.start(), seasonEpisode(m.group(1), m.group(2)));
		}
		m = EPISODE.matcher(name);
		if(m.find()){
			return new Mark(m.start(), String.format(Locale.ROOT, "E%02d", Integer.parseInt(m.group(1))));
		}
		m = EPISODE_KOR.matcher(name);
		if(m.find()){
			return new Mark(m.start(), String.format(Locale.ROOT, "E%02d", Integer.parseInt(m.group(1))));
		}
		return null;
	}

	private static Mark findCD(String name) {
		Matcher m = CD_PART.matcher(name);
		if(m.find()){
			int no = Integer.parseInt(m.group(1));
			if(no > 0){
				return new Mark(m.start(), "CD" + no);
			}
		}
		m = ADULT_CD_NO.matcher(name);
		if(m.find()){
			return new Mark(m.end(1), "CD" + m.group(2));
		}
		m = ADULT_CD_AB.matcher(name);
		if(m.find()){
			int no = Character.toUpperCase(m.group(2).charAt(0)) - 'A' + 1;
			return new Mark(m.end(1), "CD" + no);
		}
		return null;
	}

	private static String seasonEpisode(String season, String episode) {
		return String.format(Locale.ROOT, "S%02dE%02d", Integer.parseInt(season), Integer.parseInt(episode));
	}
}
