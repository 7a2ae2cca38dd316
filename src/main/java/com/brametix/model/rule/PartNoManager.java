package com.brametix.model.rule;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.west.AdultPattern;
import com.brametix.model.rule.west.WestFileInfo;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part numbers, the catalogue codes that name a title, read out of file names.
 * <ul>
 * <li>Adult: label and number, written "ABC-123" ("abc123", "ABC_0123", "[x] abc-123 cd1.mp4" give
 * "ABC-123"; "300MIUM-123", "FC2-PPV-1234567", "HEYZO-1234", "010120-001" keep their own forms). A
 * stored part number may carry "-UN" (uncensored leak) or "-RM" (mosaic removed) behind it, which
 * follows the file's media group.</li>
 * <li>Western adult (scene names "Site.YY.MM.DD.Actor.Name.Title.XXX...."): "Site-YYMMDD".</li>
 * <li>Movie: "MOVIE-12345" (catalogue code) or "IMDB-TT0123456", as the program writes them into
 * file names.</li>
 * </ul>
 */
public class PartNoManager {

	private static final PartNoManager instance = new PartNoManager();

	/** Suffix of an uncensored leak's part number. */
	public static final String SUFFIX_UNCENSORED_LEAK = "-UN";
	/** Suffix of a mosaic-removed part number. */
	public static final String SUFFIX_MOSAIC_REMOVED = "-RM";

	private static final Pattern GROUP_SUFFIX = Pattern.compile("(?i)[-_](RM|UN)$");

	private static final Pattern FC2 = Pattern.compile("(?i)(?<![A-Za-z0-9])FC2[-_ ]?(?:PPV[-_ ]?)?(\\d{5,8})(?!\\d)");
	private static final Pattern HEYZO = Pattern.compile("(?i)(?<![A-Za-z0-9])HEYZO[-_ ]?(\\d{3,5})(?!\\d)");
	/** Date-and-number codes such as 010120-001 or 010120_01. */
	private static final Pattern DATE_NO = Pattern.compile("(?<![A-Za-z0-9])(\\d{6})[-_](\\d{2,3})(?![0-9])");
	/** Optional leading digits, 2 to 6 letters, an optional - or _, 2 to 5 digits. */
	private static final Pattern GENERAL = Pattern.compile("(?<![A-Za-z0-9])(\\d{0,4})([A-Za-z]{2,6})[-_]?(\\d{2,5})(?![0-9])");

	/** Letter groups that are media, size or part words in file names, never labels. */
	private static final Set<String> NOT_A_LABEL = Set.of("CD", "DISC", "DISK", "PART", "PT", "EP", "EPS", "HD", "FHD",
			"UHD", "QHD", "SD", "DVD", "BD", "BR", "MP", "AAC", "AC", "DTS", "DDP", "DD", "FPS", "HEVC", "AVC", "XVID", "DIVX",
			"WEB", "HDR", "SDR", "BIT", "KBPS", "MBPS", "VOL", "NO", "TS", "HI", "VP", "AV", "MPEG", "HDTV", "RIP", "SEASON",
			"EPISODE", "CH");

	private static final Pattern NAVER_MOVIE = Pattern.compile("(?i)(?<![A-Za-z0-9])MOVIE-(\\d{2,20})(?!\\d)");
	private static final Pattern IMDB_MOVIE = Pattern.compile("(?i)(?<![A-Za-z0-9])IMDB-(TT\\d{4,})(?!\\d)");

	private static final Pattern UNCENSORED_LEAK = Pattern.compile("(?i)(uncensored[ ._-]?leak(ed)?|(?<![A-Za-z])leak(ed)?(?![A-Za-z])|[-_]UN$|[-_]UN(?=[ ._\\-\\[(]))");
	private static final Pattern MOSAIC_REMOVED = Pattern.compile("(?i)(mosaic[ ._-]?(removed|reduc(ed|ing))|reducing[ ._-]?mosaic|(?<![A-Za-z])de-?mosaic|[-_]RM$|[-_]RM(?=[ ._\\-\\[(]))");

	private PartNoManager() {
	}

	public static PartNoManager getInstance() {
		return instance;
	}

	/**
	 * The adult part number in a file name (with or without extension, folders in front are
	 * fine), or "" when the name holds none.
	 */
	public String getAdultPartNo(String fileName) {
		if(Utils.isEmpty(fileName)){
			return "";
		}
		String name = fileName.replace('\\', '/');
		name = name.substring(name.lastIndexOf('/') + 1);

		Matcher m = FC2.matcher(name);
		if(m.find()){
			return "FC2-PPV-" + m.group(1);
		}
		m = HEYZO.matcher(name);
		if(m.find()){
			return "HEYZO-" + m.group(1);
		}
		m = GENERAL.matcher(name);
		while(m.find()){
			String letters = m.group(2).toUpperCase(Locale.ROOT);
			if(NOT_A_LABEL.contains(letters)){
				continue;
			}
			return m.group(1) + letters + "-" + trimNumber(m.group(3));
		}
		m = DATE_NO.matcher(name);
		if(m.find()){
			return m.group(1) + "-" + m.group(2);
		}
		return "";
	}

	/**
	 * The part number recomputed for a media group: the "-UN"/"-RM" suffix is taken off and put
	 * back as the group wants it. "ABC-123" for UnCensoredLeaked gives "ABC-123-UN", "ABC-123-RM"
	 * for Censored gives "ABC-123". Empty part numbers stay "".
	 */
	public String getAdultPartNo(String mediaGroup, String partNo) {
		if(Utils.isEmpty(partNo)){
			return "";
		}
		String base = getAdultPartNoForSearch(partNo);
		if(MediaGroupType.UnCensoredLeaked.name().equals(mediaGroup)){
			return base + SUFFIX_UNCENSORED_LEAK;
		}
		if(MediaGroupType.MosaicRemoved.name().equals(mediaGroup)){
			return base + SUFFIX_MOSAIC_REMOVED;
		}
		return base;
	}

	/** The part number as sites know it, without a "-UN"/"-RM" (or "_UN"/"_RM") suffix. */
	public String getAdultPartNoForSearch(String partNo) {
		if(Utils.isEmpty(partNo)){
			return "";
		}
		return GROUP_SUFFIX.matcher(partNo.trim()).replaceAll("");
	}

	/**
	 * The western part number "Site-YYMMDD" of a scene-named title ("RARBG - FallInLovia.18.08.01.
	 * Tulum.XXX.1080p.MP4-KTR" gives "FallInLovia-180801"), or "" when the title is not one.
	 */
	public String getWestAdultPartNo(String title) {
		WestFileInfo info = AdultPattern.parseWestFileInfo(title);
		if(info == null){
			return "";
		}
		return info.getPartNo();
	}

	/**
	 * The part number of a file name for the media type (its name): Adult as
	 * {@link #getAdultPartNo(String)}, with the western form as fallback; Movie and TV the
	 * "MOVIE-12345" or "IMDB-TT0123456" code written in the name. "" when there is none.
	 */
	public String getPartNo(String mediaType, String fileName) {
		if(Utils.isEmpty(fileName)){
			return "";
		}
		if(MediaType.Adult.name().equals(mediaType)){
			String partNo = getAdultPartNo(fileName);
			if(Utils.isEmpty(partNo)){
				partNo = getWestAdultPartNo(fileName);
			}
			return partNo;
		}
		Matcher m = NAVER_MOVIE.matcher(fileName);
		if(m.find()){
			return "MOVIE-" + m.group(1);
		}
		m = IMDB_MOVIE.matcher(fileName);
		if(m.find()){
			return "IMDB-" + m.group(1).toUpperCase(Locale.ROOT);
		}
		return "";
	}

	/** True for a part number taken from IMDB ("IMDB-TT0123456"). */
	public boolean isIMDBPartNoMovie(String partNo) {
		return partNo != null && partNo.toUpperCase(Locale.ROOT).startsWith("IMDB-");
	}

	/** True for a part number taken from the Korean movie catalogue ("MOVIE-12345"). */
	public boolean isNaverPartNoMovie(String partNo) {
		return partNo != null && NAVER_MOVIE.matcher(partNo).matches();
	}

	/**
	 * True when the file is an uncensored leak: its part number ends in "-UN"/"_UN", or its name
	 * says "uncensored leak", "leaked" or carries a "-UN" tag.
	 */
	public static boolean isUnCensoredLeak(MovieFileEntity entity) {
		if(entity == null){
			return false;
		}
		return matches(UNCENSORED_LEAK, entity.getPartNo()) || matches(UNCENSORED_LEAK, entity.getFileName());
	}

	/**
	 * True when the file has its mosaic removed: its part number ends in "-RM"/"_RM", or its name
	 * says "mosaic removed", "reducing mosaic", "demosaic" or carries a "-RM" tag.
	 */
	public static boolean isMosicRemoved(MovieFileEntity entity) {
		if(entity == null){
			return false;
		}
		return matches(MOSAIC_REMOVED, entity.getPartNo()) || matches(MOSAIC_REMOVED, entity.getFileName());
	}

	private static boolean matches(Pattern pattern, String text) {
		return text != null && pattern.matcher(text).find();
	}

	/** Leading zeros go while more than three digits are left: "00123" gives "123", "0012" "012". */
	private static String trimNumber(String digits) {
		String no = digits;
		while(no.length() > 3 && no.charAt(0) == '0'){
			no = no.substring(1);
		}
		return no;
	}
}
