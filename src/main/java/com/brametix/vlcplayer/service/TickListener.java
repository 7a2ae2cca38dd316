/*
 * Single-method callback that TickService runs on its background thread while ticking.
 */
package com.brametix.vlcplayer.service;

public interface TickListener {
    void onTick();
}
