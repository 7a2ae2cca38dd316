/*
 * Shared player contract: access to the embedded vlcj media player and its playback position as a
 * float.
 */
package com.brametix.vlcplayer.player;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public interface IVLCPlayer {

    EmbeddedMediaPlayer getMediaPlayer();
    float getPosition();
    void setPosition(float position);
}
