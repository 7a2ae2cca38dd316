/*
 * Playback commands: play, pause, previous, next and stop.
 */
package com.brametix.vlcplayer.events;

public enum PlayEvent {
    PLAY,
    PAUSE,
    PREV,
    NEXT,
    STOP,
}
