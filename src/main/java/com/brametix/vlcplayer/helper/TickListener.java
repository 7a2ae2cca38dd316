/*
 * Callback invoked on each one-second tick of TickService.
 */
package com.brametix.vlcplayer.helper;

public interface TickListener {
    void onTick();
}
