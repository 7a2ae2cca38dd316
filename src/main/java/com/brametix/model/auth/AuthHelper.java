package com.brametix.model.auth;

/**
 * Ranking of licence levels, for checks such as "at least Support".
 */
public final class AuthHelper {

	private AuthHelper() {
	}

	/** The rank of the level, higher is more; no level ranks below every level (-1). */
	public static int getLevelGrade(AuthLevel level) {
		return level == null ? -1 : level.ordinal();
	}
}
