/*
 * Contract for a view built on an SWT CTabFolder: it exposes the folder and an untyped movie file
 * list, and takes search, sync, rename and redraw calls.
 */
package com.brametix.movie.parts.sync.adult;

import com.brametix.movie.parts.sync.adult.tabitem.AManualSyncAdultTabItem;

import java.util.List;

import org.eclipse.swt.custom.CTabFolder;

public interface IManualAdultSyncTabPart {

	public CTabFolder getTabFolder();

	public List<Object> getMovieFileList();

	public void search(AManualSyncAdultTabItem baseTabItem);

	public void sync();

	public void renameFile(String newName);

	public void redraw();
}
