package com.brametix.dbs.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.brametix.dbs.DBException;
import com.brametix.dbs.IDBConnection.DBType;
import com.github.pagehelper.PageInfo;

/**
 * Small JDBC helpers over {@link AMDBConnection}: every value goes in as a statement parameter,
 * SQLExceptions come out as {@link DBException}.
 */
public final class Jdbc {

	/** Turns the current row into an object. */
	public interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/** Work on one connection, e.g. a transaction. */
	public interface Work<T> {
		T run(Connection con) throws SQLException;
	}

	private Jdbc() {
	}

	public static <T> List<T> query(DBType db, String sql, RowMapper<T> mapper, Object... params) {
		return run(db, sql, con -> query(con, sql, mapper, params));
	}

	public static <T> List<T> query(Connection con, String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		List<T> list = new ArrayList<>();
		try(PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			try(ResultSet rs = ps.executeQuery()) {
				while(rs.next()) {
					list.add(mapper.map(rs));
				}
			}
		}
		return list;
	}

	/** The first row, or null when there is none. */
	public static <T> T queryOne(DBType db, String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = query(db, sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first column of the first row as a number (a COUNT), 0 without rows. */
	public static long count(DBType db, String sql, Object... params) {
		Long value = queryOne(db, sql, rs -> rs.getLong(1), params);
		return value == null ? 0 : value;
	}

	/** The first column of every row as text. */
	public static List<String> strings(DBType db, String sql, Object... params) {
		return query(db, sql, rs -> rs.getString(1), params);
	}

	/** Runs an INSERT, UPDATE, MERGE or DELETE; the number of rows it touched. */
	public static int update(DBType db, String sql, Object... params) {
		return run(db, sql, con -> update(con, sql, params));
	}

	public static int update(Connection con, String sql, Object... params) throws SQLException {
		try(PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		}
	}

	/** Runs the work in one transaction: committed when it returns, rolled back when it throws. */
	public static <T> T inTransaction(DBType db, Work<T> work) {
		try(Connection con = AMDBConnection.getInstance().getConnection(db)) {
			con.setAutoCommit(false);
			try {
				T result = work.run(con);
				con.commit();
				return result;
			} catch(SQLException | RuntimeException e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(true);
			}
		} catch(SQLException e) {
			throw new DBException(db + ": transaction failed", e);
		}
	}

	private static <T> T run(DBType db, String sql, Work<T> work) {
		try(Connection con = AMDBConnection.getInstance().getConnection(db)) {
			return work.run(con);
		} catch(SQLException e) {
			throw new DBException(db + ": " + sql, e);
		}
	}

	static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if(params == null) {
			return;
		}
		for(int i = 0; i < params.length; i++) {
			Object value = params[i];
			if(value instanceof byte[]) {
				ps.setBytes(i + 1, (byte[]) value);
			} else if(value instanceof Enum) {
				ps.setString(i + 1, ((Enum<?>) value).name());
			} else {
				ps.setObject(i + 1, value);
			}
		}
	}

	/** Escapes the LIKE wildcards (and the escape character) of a literal value. */
	public static String likeEscape(String value) {
		if(value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/** True when paging is asked for; -1 (or any value below 1) means all rows. */
	public static boolean isPaged(int pageNum, int pageSize) {
		return pageNum >= 1 && pageSize >= 1;
	}

	/** " LIMIT ? OFFSET ?" for a page, "" for all rows; see {@link #pageParams}. */
	public static String limitSql(int pageNum, int pageSize) {
		return isPaged(pageNum, pageSize) ? " LIMIT ? OFFSET ?" : "";
	}

	/** The parameters followed by the limit and offset of the page, when paged. */
	public static Object[] pageParams(Object[] params, int pageNum, int pageSize) {
		if(!isPaged(pageNum, pageSize)) {
			return params;
		}
		Object[] all = new Object[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = pageSize;
		all[params.length + 1] = (long) (pageNum - 1) * pageSize;
		return all;
	}

	/** A page of rows out of {@code total}; unpaged (pageSize below 1) it is the one page of all rows. */
	public static <T> PageInfo<T> page(List<T> rows, int pageNum, int pageSize, long total) {
		PageInfo<T> info = new PageInfo<>();
		boolean paged = isPaged(pageNum, pageSize);
		int num = paged ? pageNum : 1;
		int size = paged ? pageSize : rows.size();
		info.setList(rows);
		info.setTotal(total);
		info.setPageNum(num);
		info.setPageSize(size);
		info.setSize(rows.size());
		int pages = size == 0 ? (total > 0 ? 1 : 0) : (int) ((total + size - 1) / size);
		info.setPages(pages);
		long start = (long) (num - 1) * size;
		info.setStartRow(rows.isEmpty() ? 0 : start + 1);
		info.setEndRow(rows.isEmpty() ? 0 : start + rows.size());
		info.calcByNavigatePages(PageInfo.DEFAULT_NAVIGATE_PAGES);
		return info;
	}

	/** One page of an in-memory list. */
	public static <T> PageInfo<T> pageOf(List<T> all, int pageNum, int pageSize) {
		if(!isPaged(pageNum, pageSize)) {
			return page(all, pageNum, pageSize, all.size());
		}
		long from = Math.min((long) (pageNum - 1) * pageSize, all.size());
		long to = Math.min(from + pageSize, all.size());
		List<T> rows = new ArrayList<>(all.subList((int) from, (int) to));
		return page(rows, pageNum, pageSize, all.size());
	}
}
