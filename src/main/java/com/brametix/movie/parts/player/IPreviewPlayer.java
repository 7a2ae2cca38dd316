/*
 * Lets callers read and move a preview player's playback position and reach its embedded vlcj
 * media player.
 */
package com.brametix.movie.parts.player;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public interface IPreviewPlayer {
	public float getPosition();
	
	public void setPosition(float position);
	
	public EmbeddedMediaPlayer getMediaPlayer();
}
