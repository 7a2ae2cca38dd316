/*
 * Gives access to a tabbed part's media type and its tab folder.
 */
package com.brametix.movie.parts.tab;

import com.brametix.model.type.MediaType;

import org.eclipse.swt.custom.CTabFolder;

public interface ITabPart {
	public MediaType getMediaType();
	public CTabFolder getTabFolder();
}
