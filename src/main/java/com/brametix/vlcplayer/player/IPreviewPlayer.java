/*
 * Adds no members; it only gives preview players their own type over the shared player contract.
 */
package com.brametix.vlcplayer.player;

public interface IPreviewPlayer extends IVLCPlayer {

}
