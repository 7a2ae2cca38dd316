package com.brametix.model.auth;

/**
 * Licence levels, lowest first. {@link AuthHelper#getLevelGrade(AuthLevel)} ranks them.
 */
public enum AuthLevel {

	/** No licence: the licensed functions are refused. */
	Free,
	/** A service provider's licence. */
	Support;
}
