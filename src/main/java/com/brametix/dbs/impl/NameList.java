package com.brametix.dbs.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Name lists as stored in a column (actors, categories, tags, groups). They are written as JSON
 * arrays without HTML escaping ("[\"A\",\"B\"]", "[]" when empty); "~A~B~" (catalogue) and
 * "A,B" (older rows) are read too.
 */
public final class NameList {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private NameList() {
	}

	/** The names of a stored list text, trimmed, empty ones left out. */
	public static List<String> parse(String text) {
		List<String> list = new ArrayList<>();
		if(text == null || text.trim().isEmpty()) {
			return list;
		}
		String value = text.trim();
		String[] parts = null;
		if(value.startsWith("[")) {
			try {
				parts = GSON.fromJson(value, String[].class);
			} catch(JsonParseException e) {
				value = value.replaceAll("^\\[|\\]$", "");
			}
		}
		if(parts == null) {
			parts = value.indexOf('~') != -1 ? value.split("~") : value.split(",");
		}
		for(String part : parts) {
			if(part != null && !part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/** The stored form of a list: a JSON array, each name once, "[]" when empty. */
	public static String toJson(List<String> names) {
		List<String> list = new ArrayList<>(new LinkedHashSet<>(names == null ? List.of() : names));
		return GSON.toJson(list);
	}

	/** Any accepted list text in the stored form. */
	public static String normalize(String text) {
		return toJson(parse(text));
	}

	public static boolean contains(String text, String name) {
		return parse(text).contains(name);
	}

	/** The list with {@code oldName} replaced by {@code newName} (once), in the stored form. */
	public static String replace(String text, String oldName, String newName) {
		List<String> list = new ArrayList<>();
		for(String name : parse(text)) {
			String n = Objects.equals(name, oldName) ? newName : name;
			if(!list.contains(n)) {
				list.add(n);
			}
		}
		return toJson(list);
	}

	/** The list without {@code name}, in the stored form. */
	public static String remove(String text, String name) {
		List<String> list = parse(text);
		list.remove(name);
		list.removeIf(n -> n.equals(name));
		return toJson(list);
	}

	/** SQL condition "the list in {@code column} holds a name"; parameters from {@link #containsParams}. */
	public static String containsSql(String column) {
		return column + " LIKE ? ESCAPE '\\' OR " + column + " LIKE ? ESCAPE '\\'";
	}

	/** The two LIKE patterns of {@link #containsSql}: the JSON form and the "~A~" form of the name. */
	public static Object[] containsParams(String name) {
		return new Object[] { "%" + Jdbc.likeEscape(GSON.toJson(name)) + "%", "%~" + Jdbc.likeEscape(name) + "~%" };
	}

	/**
	 * Rewrites the name list in {@code column} of every row of {@code table} whose list holds
	 * {@code name} (and that meets {@code extra}); {@code change} gets the stored text and returns
	 * the new one. Rows are named by {@code keyColumn}. Returns the number of rows changed.
	 */
	public static int rewrite(Connection con, String table, String keyColumn, String column, Where extra, String name,
			UnaryOperator<String> change) throws SQLException {
		Where where = new Where().and(containsSql(column), containsParams(name)).andAll(extra == null ? new Where() : extra);
		List<String[]> rows = Jdbc.query(con, "SELECT " + keyColumn + ", " + column + " FROM " + table + where.sql(),
				rs -> new String[] { rs.getString(1), rs.getString(2) }, where.params());
		int changed = 0;
		for(String[] row : rows) {
			if(!contains(row[1], name)) {
				continue;
			}
			String text = change.apply(row[1]);
			if(!Objects.equals(text, row[1])) {
				changed += Jdbc.update(con, "UPDATE " + table + " SET " + column + " = ? WHERE " + keyColumn + " = ?", text, row[0]);
			}
		}
		return changed;
	}
}
