package com.brametix.model.type;

/**
 * Player that opens media files. BRAMETIX: the program's own VLC based player.
 */
public enum PlayerType {
	BRAMETIX
}
