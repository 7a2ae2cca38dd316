/*
 * Contract for a tab's viewer: reload its content, or empty it.
 */
package com.brametix.movie.parts.tab;

public interface ITabItem {
	void refresh();
	void clear();
}
