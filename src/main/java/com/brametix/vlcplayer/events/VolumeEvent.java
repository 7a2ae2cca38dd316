package com.brametix.vlcplayer.events;

/**
 * A new volume for the player (0..200, VLC's percent scale), posted on the player's topic.
 */
public class VolumeEvent {
	private final int volume;

	public VolumeEvent(int volume) {
		this.volume = volume;
	}

	public int getVolume() {
		return volume;
	}
}
