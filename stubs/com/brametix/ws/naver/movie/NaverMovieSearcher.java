/*
 * Small working replacement for a Korean portal's movie pages: only the members this program
 * calls. It reads the made-up movie catalogue of StandInCatalogue by the code in a part number
 * ("MOVIE-10003").
 */
package com.brametix.ws.naver.movie;

import com.brametix.entity.MovieEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaverMovieSearcher {

	public static final String PART_NO_PREFIX = "MOVIE-";

	private static final Pattern CODE = Pattern.compile("(?i)^\\s*(?:MOVIE-)?(\\d+)\\s*$");

	public NaverMovieSearcher() {
	}

	/** The full entry (with actor profiles) of "MOVIE-<code>" or a bare code; null when unknown. */
	public MovieEntity getMovieByPartNo(String partNo) {
		if(partNo == null) return null;
		Matcher m = CODE.matcher(partNo);
		if(!m.matches()) return null;
		Row r = StandInCatalogue.find("MOVIE", "code", m.group(1));
		return r == null ? null : toMovie(r, true);
	}

	static MovieEntity toMovie(Row r, boolean detail) {
		return StandInCatalogue.toMovie(r, "Movie", PART_NO_PREFIX + r.get("code"), detail);
	}
}
