/*
 * Small working replacement for the licence server client: only the members this program calls.
 * It ALWAYS refuses. The licence level is the lowest (AuthLevel.Free), canAccess answers false and
 * checkAccessMsg answers a message for every function and media type. No key, setting or date
 * passes it; there is no way to unlock anything here.
 */
package com.brametix.model.auth;

import com.brametix.model.type.MediaType;

public class AuthService {

	private static AuthService instance;

	private final AuthEntity authEntity = new AuthEntity(AuthLevel.Free);

	/** What the licence server would answer about this installation. */
	public static class AuthEntity {

		private final AuthLevel authLevel;

		AuthEntity(AuthLevel authLevel) {
			this.authLevel = authLevel;
		}

		public AuthLevel getAuthLevel() {
			return authLevel;
		}
	}

	private AuthService() {
	}

	public static synchronized AuthService getInstance() {
		if(instance == null) {
			instance = new AuthService();
		}
		return instance;
	}

	public AuthEntity getAuthEntity() {
		return authEntity;
	}

	/** Whether the licence allows the function for the media type: never. */
	public boolean canAccess(MediaType mediaType, BRAMETIXFunction function) {
		return checkAccessMsg(mediaType, function) == null;
	}

	/** Why the function is refused; null would mean allowed (never the case here). */
	public String checkAccessMsg(BRAMETIXFunction function) {
		return checkAccessMsg(null, function);
	}

	/** Why the function is refused for the media type; null would mean allowed (never the case here). */
	public String checkAccessMsg(MediaType mediaType, BRAMETIXFunction function) {
		String what = function == null ? "This function" : function.getDisplay();
		if(mediaType != null) {
			what += " (" + mediaType.name() + ")";
		}
		return "A licence is needed for: " + what + ". Licence level: " + authEntity.getAuthLevel()
				+ ". No licence server is available, so this function is not allowed.";
	}
}
