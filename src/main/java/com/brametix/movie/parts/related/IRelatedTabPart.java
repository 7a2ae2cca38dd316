package com.brametix.movie.parts.related;

import org.eclipse.swt.custom.CTabFolder;

import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.related.tabitem.ARelatedSearchTabItem;

/**
 * The related-files part as its search tabs see it: the tab folder they sit in, the file whose
 * related files are looked for, and the search each tab starts with its own conditions.
 */
public interface IRelatedTabPart {

	/** The folder that holds the search tabs. */
	CTabFolder getTabFolder();

	/** The file whose related files are shown; null before one is chosen. */
	MovieFileEntity getMovieFileEntity();

	/** Lays the part out again after a tab changed its controls. */
	void redraw();

	/** Runs the tab's search (its where and order conditions) and shows the result. */
	void search(ARelatedSearchTabItem tabItem);
}
