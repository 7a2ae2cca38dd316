/*
 * Small working replacement for an English movie database's title pages: only the members this
 * program calls. It reads the made-up movie catalogue of StandInCatalogue by the IMDB id in a
 * part number ("IMDB-TT9100001").
 */
package com.brametix.ws.imdb;

import com.brametix.entity.MovieEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.Locale;

public class IMDBService {

	public static final String PART_NO_PREFIX = "IMDB-";

	private IMDBService() {
	}

	/** The full entry of a part number "IMDB-TT..." (or a bare "tt..." id); null when unknown. */
	public static MovieEntity getMovie(String partNo) {
		if(partNo == null) return null;
		String id = partNo.trim();
		if(id.toUpperCase(Locale.ROOT).startsWith(PART_NO_PREFIX)) {
			id = id.substring(PART_NO_PREFIX.length());
		}
		Row r = StandInCatalogue.find("MOVIE", "imdb", id);
		return r == null ? null : toMovie(r, true);
	}

	/** English entries: the original title is the title. */
	static MovieEntity toMovie(Row r, boolean detail) {
		MovieEntity m = StandInCatalogue.toMovie(r, "Movie", PART_NO_PREFIX + r.get("imdb").toUpperCase(Locale.ROOT), detail);
		m.setTitle(r.get("origTitle"));
		return m;
	}
}
