/*
 * Small working replacement for a Korean portal's movie title suggestions: only the members this
 * program calls. It searches the Korean and original titles of the made-up movie catalogue of
 * StandInCatalogue; hits carry the part number "MOVIE-<code>" and no cover address.
 */
package com.brametix.ws.naver.movie;

import com.brametix.entity.MovieEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.ArrayList;
import java.util.List;

public class NaverMovieAutoComplete {

	private NaverMovieAutoComplete() {
	}

	/** Search hits for the keyword, best first (a new, changeable list). */
	public static List<MovieEntity> getAutoComplete(String keyword) {
		List<MovieEntity> list = new ArrayList<>();
		for(Row r : StandInCatalogue.search("MOVIE", keyword, "released", "title", "origTitle")) {
			list.add(NaverMovieSearcher.toMovie(r, false));
		}
		return list;
	}
}
