package com.brametix.dbs;

import java.util.ArrayList;
import java.util.List;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.EntEntity;
import com.brametix.model.type.MediaType;

/**
 * Artists: the entertainers of the music library (table actor of AMDB, type Music).
 */
public class ArtistDB {

	ArtistDB() {
	}

	/** The artists, by name, with their work counts. */
	public List<EntEntity> getArtistList() {
		return new ArrayList<>(ActorDB.actorsOfType(MediaType.Music, DBType.AMDB));
	}
}
