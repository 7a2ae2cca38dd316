/*
 * Enum with one constant, so every reference to this event is the same stateless value.
 */
package com.brametix.vlcplayer.events;

public enum ToggleExpandEvent {
    INSTANCE
}
