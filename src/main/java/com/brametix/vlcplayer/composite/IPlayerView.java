/*
 * Wraps an embedded SWT media player, giving its factory and player, snapshots, time and position
 * control, and a call to lay the player out.
 */
package com.brametix.vlcplayer.composite;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public interface IPlayerView {
	
	public SwtMediaPlayerFactory getPlayerFactory();
	
	public EmbeddedMediaPlayer getMediaPlayer();
	
	public byte[] getSnapshot(int w, int h);
	
	public long getTime();
	
	public float getPosition();
	
	public void setPosition(float position);
	
	public void layoutPlayer();

}
