/*
 * Adds selected movies that have no file to a virtual list by inserting a placeholder
 * MovieFileEntity whose file path is "Virtual:" plus the part number. The selection comes from the
 * selected entities of the MovieTablePart when that is the active part, and otherwise from the
 * active gallery selection. A file already stored under the part number blocks the insert with a
 * notice. Otherwise the movie's info is copied into the new entity, the entity is inserted, the
 * movie is flagged virtual and a refresh event is posted. canExecute checks only the first
 * selected movie, which must have no file and must not already be virtual.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.beans.BeansHelper;
import com.brametix.movie.parts.moviedb.MovieTablePart;
import com.brametix.ui.AMDialog;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class VirtualListAddHandler {
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell , @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional GalleryItem[] items) {
		if (aPart.getObject() instanceof MovieTablePart) {
			MovieTablePart part = (MovieTablePart) aPart.getObject();
			List<MovieEntity> list= part.getSelectedEntity();
			if (!list.isEmpty()) {
				int i = 0 ;
				for (MovieEntity movie : list ) {
					String partNo = movie.getPartNo();
					// The lookup by part number detects duplicates. A stored file, real or
					// virtual, makes this movie ineligible, and the loop moves on to the next one.
					MovieFileEntity file = AMDB.getMovieFileDB().getMovieFileFromPartNo(partNo);
					if (file != null) {
						AMDialog.inform(partNo + "-가상 리스트에 추가할수 없습니다. (이미 보유하고 있는 작품)");	
					} else {
						file = new MovieFileEntity();
						BeansHelper.setMovieInfo(file, movie, false);
						// The "Virtual:" prefix plus the part number is the same key that
						// VirtualListDelHandler passes to deleteMovieFile.
						file.setFilePath("Virtual:" + partNo);
						AMDB.getMediaFileDB().insertMediaFile(file);
						i++;
						movie.setVirtual(true);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movie);	
					}
				}
				// For example, if three movies are selected and one already has a file, the user
				// gets one notice for that movie and then "2건이 추가 되었습니다."
				if (i > 0 ) {
					AMDialog.inform(i + "건이 추가 되었습니다.");
				}
			}
		} else {
			if (items == null || items.length < 1) return ;
			// The first item's data type decides the branch. A gallery of movie files returns
			// without change, and only a gallery of MovieEntity items is processed.
			if (items[0].getData() instanceof MovieFileEntity) {
				return ;
			} else if (items[0].getData() instanceof MovieEntity) {
				int i = 0 ;
				for (GalleryItem item : items) {
					MovieEntity movie = (MovieEntity) item.getData();
					MovieFileEntity file = AMDB.getMovieFileDB().getMovieFileFromPartNo(movie.getPartNo());
					if (file != null) {
						AMDialog.inform(movie.getPartNo() + "-가상 리스트에 추가할수 없습니다. (이미 보유하고 있는 작품)");	
					} else {
						file = new MovieFileEntity();
						BeansHelper.setMovieInfo(file, movie, false);
						file.setFilePath("Virtual:" + movie.getPartNo());
						AMDB.getMediaFileDB().insertMediaFile(file);
						i++;
						movie.setVirtual(true);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movie);	
					}
				}
				if (i > 0 ) {
					AMDialog.inform(i + "건이 추가 되었습니다.");
				}
			}
		}
	}

	 @CanExecute
	  public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		 // Here the gallery selection is checked first, and the table part is consulted only when
		 // the selection is not a GalleryItem array; execute checks the part first.
		 if (selection instanceof GalleryItem[]) {
			 GalleryItem[] items = (GalleryItem[]) selection;
			 if ((items.length < 1)) return false ;
			 if (items[0].getData() instanceof MovieFileEntity) {
				 return false ;
			 } else if (items[0].getData() instanceof MovieEntity) {
				 MovieEntity movie = (MovieEntity) items[0].getData();
				 if (movie.isHasFile() || movie.isVirtual()) return false;
				 return true ;	
			 } 
			 return false ;
		 } else {
			 if (aPart.getObject() instanceof MovieTablePart) {
				 MovieTablePart part = (MovieTablePart) aPart.getObject();
				List<MovieEntity> list= part.getSelectedEntity();
				if (!list.isEmpty()) {
					if (list.get(0).isHasFile() || list.get(0).isVirtual() ) return false;
					return true ;
				} 
			 }
		 }
		return false ;
	  }
}
