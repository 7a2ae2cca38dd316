package com.brametix.dbs;

/**
 * A failed database operation. Unchecked, so callers that do not handle database errors need no
 * try block; the cause is the SQLException.
 */
public class DBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
