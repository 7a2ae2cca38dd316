/*
 * Operations a cover-change host exposes: its tab folder, the current movie file, gallery loading,
 * applying a chosen cover image and redrawing.
 */
package com.brametix.movie.parts.cover;

import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MovieFileEntity;

import java.util.List;

import org.eclipse.swt.custom.CTabFolder;

public interface ICoverChangeTabPart {

	CTabFolder getTabFolder();
	MovieFileEntity getMovieFileEntity();
	void setMovieFileEntity(MovieFileEntity entity);
	void syncCover(ImageFileEntity imgEntity);
	void loadImageList(List<ImageFileEntity> list);
	void redraw();

}
