/*
 * Targets for a player toggle: all, the sidebar or full window.
 */
package com.brametix.vlcplayer.events;

public enum PlayerToggleEvent {
    All,
    Sidebar,
    WindowFull,
}
