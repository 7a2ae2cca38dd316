package com.brametix.dbs.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from conditions joined with AND, with their parameters in order.
 */
public final class Where {

	private final List<String> clauses = new ArrayList<>();
	private final List<Object> params = new ArrayList<>();

	/** Adds a condition with its "?" parameters. */
	public Where and(String clause, Object... values) {
		clauses.add("(" + clause + ")");
		for(Object value : values) {
			params.add(value);
		}
		return this;
	}

	/** Adds the conditions of another clause, joined with OR, as one condition. Nothing if empty. */
	public Where andAny(Where any) {
		if(!any.clauses.isEmpty()) {
			clauses.add("(" + String.join(" OR ", any.clauses) + ")");
			params.addAll(any.params);
		}
		return this;
	}

	/** Adds the conditions of another clause, joined with AND, as one condition. */
	public Where andAll(Where all) {
		if(!all.clauses.isEmpty()) {
			clauses.add("(" + String.join(" AND ", all.clauses) + ")");
			params.addAll(all.params);
		}
		return this;
	}

	public boolean isEmpty() {
		return clauses.isEmpty();
	}

	/** " WHERE a AND b", or "" without conditions. */
	public String sql() {
		return clauses.isEmpty() ? "" : " WHERE " + String.join(" AND ", clauses);
	}

	public Object[] params() {
		return params.toArray();
	}
}
