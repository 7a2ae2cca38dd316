/*
 * Two kinds of marquee overlay: skip time and volume.
 */
package com.brametix.vlcplayer.helper;

public enum MarqueeType {
    SkipTime,
    Volume;
}
