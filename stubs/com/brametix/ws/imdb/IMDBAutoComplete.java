/*
 * Small working replacement for an English movie database's title suggestions: only the members
 * this program calls. It searches the original (English) titles of the made-up movie catalogue
 * of StandInCatalogue; hits carry the part number "IMDB-TT<id>".
 */
package com.brametix.ws.imdb;

import com.brametix.entity.MovieEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.ArrayList;
import java.util.List;

public class IMDBAutoComplete {

	private IMDBAutoComplete() {
	}

	/** Search hits for the keyword, best first (a new, changeable list). */
	public static List<MovieEntity> getAutoComplete(String keyword) {
		List<MovieEntity> list = new ArrayList<>();
		for(Row r : StandInCatalogue.search("MOVIE", keyword, "released", "origTitle")) {
			list.add(IMDBService.toMovie(r, false));
		}
		return list;
	}
}
