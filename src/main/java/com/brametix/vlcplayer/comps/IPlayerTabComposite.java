/*
 * Contract for a player tab that reloads its content on demand.
 */
package com.brametix.vlcplayer.comps;

public interface IPlayerTabComposite {
	public abstract void dataLoading();
}
