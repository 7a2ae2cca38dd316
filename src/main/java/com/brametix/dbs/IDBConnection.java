package com.brametix.dbs;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Access to the program's two embedded databases.
 */
public interface IDBConnection {

	/** The two databases: the user's library and the title catalogue. */
	enum DBType {
		/** The user's files, actors, categories, studios, nation groups and collections. */
		AMDB,
		/** The catalogue of titles and subtitles, with the catalogue's actors and categories. */
		MediaDB
	}

	/** An open connection to the database (auto-commit on); the caller closes it. */
	Connection getConnection(DBType type) throws SQLException;

	/** Compacts both database files. */
	void vacuum();
}
