/*
 * Small working replacement for the TV programme search of a Korean portal: only the members
 * this program calls. It searches the made-up catalogue of StandInCatalogue (kind TV) by title
 * and original title; a hit's refUrl ("catalogue://tv/<id>") names it for getMovieInfo.
 */
package com.brametix.ws.daum;

import com.brametix.entity.MovieEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.ArrayList;
import java.util.List;

public class DaumTVService {

	private DaumTVService() {
	}

	/** Search hits for the keyword, best first (no actor profiles). */
	public static List<MovieEntity> searchTV(String keyword) {
		return searchTV(keyword, false);
	}

	/** Search hits for the keyword, best first; with detail each hit carries its actors' profiles. */
	public static List<MovieEntity> searchTV(String keyword, boolean detail) {
		List<MovieEntity> list = new ArrayList<>();
		for(Row r : StandInCatalogue.search("TV", keyword, "firstAired", "title", "origTitle")) {
			list.add(StandInCatalogue.toMovie(r, "TV", "", detail));
		}
		return list;
	}

	/** The full entry a search hit's refUrl names; null when it names none. */
	public static MovieEntity getMovieInfo(String refUrl) {
		String id = StandInCatalogue.refId(refUrl, "TV");
		Row r = id == null ? null : StandInCatalogue.find("TV", "id", id);
		return r == null ? null : StandInCatalogue.toMovie(r, "TV", "", true);
	}
}
