/*
 * Two mute states, on and off, for the player's mute control.
 */
package com.brametix.vlcplayer.events;

public enum MuteEvent {
    ON,
    OFF,
}
