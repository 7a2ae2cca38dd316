package com.brametix.dbs;

/**
 * Entry to the program's data: one object per kind of stored thing. The library lives in the
 * database AMDB, the title catalogue in MediaDB (see {@link IDBConnection.DBType}); both are
 * embedded H2 files opened on first use (see com.brametix.dbs.impl.AMDBConnection).
 */
public final class AMDB {

	private static final MovieFileDB MOVIE_FILE_DB = new MovieFileDB();
	private static final MediaFileDB MEDIA_FILE_DB = new MediaFileDB();
	private static final ImageFileDB IMAGE_FILE_DB = new ImageFileDB();
	private static final ActorDB ACTOR_DB = new ActorDB();
	private static final EntDB ENT_DB = new EntDB();
	private static final ArtistDB ARTIST_DB = new ArtistDB();
	private static final CategoryDB CATEGORY_DB = new CategoryDB();
	private static final StudioDB STUDIO_DB = new StudioDB();
	private static final MyGroupDB MY_GROUP_DB = new MyGroupDB();
	private static final MediaDB MEDIA_DB = new MediaDB();

	private AMDB() {
	}

	/** The library's media files: lists, groups, duplicates, updates, deletion. */
	public static MovieFileDB getMovieFileDB() {
		return MOVIE_FILE_DB;
	}

	/** Adding media files, renaming and moving them. */
	public static MediaFileDB getMediaFileDB() {
		return MEDIA_FILE_DB;
	}

	/** The image library. */
	public static ImageFileDB getImageFileDB() {
		return IMAGE_FILE_DB;
	}

	/** Actors and nation groups. */
	public static ActorDB getActorDB() {
		return ACTOR_DB;
	}

	/** Entertainers as the sync jobs save them. */
	public static EntDB getEntDB() {
		return ENT_DB;
	}

	/** Artists of the music library. */
	public static ArtistDB getArtistDB() {
		return ARTIST_DB;
	}

	/** Categories and the user's tags. */
	public static CategoryDB getCategoryDB() {
		return CATEGORY_DB;
	}

	/** Studios (makers). */
	public static StudioDB getStudioDB() {
		return STUDIO_DB;
	}

	/** The user's collections. */
	public static MyGroupDB getMyGroupDB() {
		return MY_GROUP_DB;
	}

	/** The title catalogue and its subtitles. */
	public static MediaDB getMediaDB() {
		return MEDIA_DB;
	}
}
