package com.brametix.dbs.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

import org.h2.jdbcx.JdbcConnectionPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.dbs.DBException;
import com.brametix.dbs.IDBConnection;
import com.brametix.model.app.AppDirDescriptor;

/**
 * The two embedded H2 file databases, {@code amdb} and {@code mediadb}, in the folder
 * {@code db} of the data folder. The data folder is the system property {@code brametix.home},
 * read when a database is first used, else {@code ~/.brametix}. On first use of a database its
 * schema (a .sql resource beside this package's parent) is run, creating missing tables.
 */
public class AMDBConnection implements IDBConnection {

	private static final Logger logger = LoggerFactory.getLogger(AMDBConnection.class);


	private static final AMDBConnection INSTANCE = new AMDBConnection();

	private final Map<DBType, JdbcConnectionPool> pools = new EnumMap<>(DBType.class);
	/** Folder of the database files, fixed at first use until {@link #close()}. */
	private File dbDir;

	private AMDBConnection() {
	}

	public static AMDBConnection getInstance() {
		return INSTANCE;
	}

	@Override
	public Connection getConnection(DBType type) throws SQLException {
		return pool(type).getConnection();
	}

	/** The folder holding the database files. */
	public synchronized File getDBDir() {
		if(dbDir == null) {
			dbDir = new File(AppDirDescriptor.getInstance().getHomeDirPath(), "db");
		}
		return dbDir;
	}

	private synchronized JdbcConnectionPool pool(DBType type) throws SQLException {
		JdbcConnectionPool pool = pools.get(type);
		if(pool == null) {
			File dir = getDBDir();
			if(!dir.isDirectory() && !dir.mkdirs()) {
				throw new SQLException("Cannot create the database folder " + dir);
			}
			pool = JdbcConnectionPool.create(url(type), "sa", "");
			pool.setMaxConnections(20);
			try(Connection con = pool.getConnection()) {
				runScript(con, schemaResource(type));
			} catch(SQLException | RuntimeException e) {
				pool.dispose();
				throw e;
			}
			pools.put(type, pool);
		}
		return pool;
	}

	private String url(DBType type) {
		String name = type == DBType.AMDB ? "amdb" : "mediadb";
		return "jdbc:h2:file:" + new File(getDBDir(), name).getAbsolutePath();
	}

	private static String schemaResource(DBType type) {
		return type == DBType.AMDB ? "/com/brametix/dbs/amdb.sql" : "/com/brametix/dbs/mediadb.sql";
	}

	/** Runs the statements of a .sql resource; lines starting with "--" are comments. */
	static void runScript(Connection con, String resource) throws SQLException {
		String script;
		try(InputStream in = AMDBConnection.class.getResourceAsStream(resource)) {
			if(in == null) {
				throw new SQLException("Schema resource not found: " + resource);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			script = out.toString(StandardCharsets.UTF_8);
		} catch(IOException e) {
			throw new SQLException("Cannot read " + resource, e);
		}
		StringBuilder sb = new StringBuilder();
		for(String line : script.split("\r?\n")) {
			if(!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		try(Statement st = con.createStatement()) {
			for(String sql : sb.toString().split(";")) {
				if(!sql.trim().isEmpty()) {
					st.execute(sql.trim());
				}
			}
		}
	}

	/**
	 * Compacts both database files (H2's SHUTDOWN COMPACT). The pools are closed first and opened
	 * again on the next use; connections other threads hold at that moment are closed too.
	 */
	@Override
	public synchronized void vacuum() {
		for(DBType type : DBType.values()) {
			JdbcConnectionPool pool = pools.remove(type);
			if(pool == null && !new File(getDBDir(), (type == DBType.AMDB ? "amdb" : "mediadb") + ".mv.db").isFile()) {
				continue;
			}
			if(pool != null) {
				pool.dispose();
			}
			JdbcConnectionPool once = JdbcConnectionPool.create(url(type), "sa", "");
			try(Connection con = once.getConnection(); Statement st = con.createStatement()) {
				st.execute("SHUTDOWN COMPACT");
			} catch(SQLException e) {
				throw new DBException("Vacuum of " + type + " failed", e);
			} finally {
				once.dispose();
			}
			logger.info("Database compacted: {}", type);
		}
	}

	/**
	 * Closes both databases. The next use opens them again and reads the data folder property
	 * anew.
	 */
	public synchronized void close() {
		for(JdbcConnectionPool pool : pools.values()) {
			try(Connection con = pool.getConnection(); Statement st = con.createStatement()) {
				st.execute("SHUTDOWN");
			} catch(SQLException e) {
				logger.warn("Database shutdown failed", e);
			}
			pool.dispose();
		}
		pools.clear();
		dbDir = null;
	}
}
