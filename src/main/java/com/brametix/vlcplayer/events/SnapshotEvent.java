/*
 * Single-value marker enum used as a snapshot event payload.
 */
package com.brametix.vlcplayer.events;

public enum SnapshotEvent {
	INSTANCE;
}
