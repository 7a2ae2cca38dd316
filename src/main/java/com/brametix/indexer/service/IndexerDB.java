package com.brametix.indexer.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import com.brametix.dbs.DBException;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;

/**
 * The indexer's tables in AMDB (timeline, image_index). Their schema, the resource
 * {@code /com/brametix/indexer/indexer.sql}, is run on first use of a database folder, and again
 * when the folder changed or its AMDB file is gone.
 */
final class IndexerDB {

	static final DBType DB = DBType.AMDB;

	private static final String SCHEMA = "/com/brametix/indexer/indexer.sql";

	/** Database folder the schema was last run in. */
	private static File readyDir;

	private IndexerDB() {
	}

	/** Creates the indexer's tables where missing. */
	static synchronized void ensureSchema() {
		AMDBConnection amdb = AMDBConnection.getInstance();
		File dir = amdb.getDBDir();
		if(dir.equals(readyDir) && new File(dir, "amdb.mv.db").isFile()) {
			return;
		}
		try(Connection con = amdb.getConnection(DB); Statement st = con.createStatement()) {
			for(String sql : statements()) {
				st.execute(sql);
			}
		} catch(SQLException e) {
			throw new DBException("indexer schema failed", e);
		}
		readyDir = dir;
	}

	/** An open AMDB connection with the indexer's tables in place; the caller closes it. */
	static Connection connection() throws SQLException {
		ensureSchema();
		return AMDBConnection.getInstance().getConnection(DB);
	}

	/** The schema's statements; lines starting with "--" are comments. */
	private static String[] statements() throws SQLException {
		String script;
		try(InputStream in = IndexerDB.class.getResourceAsStream(SCHEMA)) {
			if(in == null) {
				throw new SQLException("schema resource not found: " + SCHEMA);
			}
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			throw new SQLException("cannot read " + SCHEMA, e);
		}
		StringBuilder sb = new StringBuilder();
		for(String line : script.split("\r?\n")) {
			if(!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		return java.util.Arrays.stream(sb.toString().split(";"))
				.map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}
}
