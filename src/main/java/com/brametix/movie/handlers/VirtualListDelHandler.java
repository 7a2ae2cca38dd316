/*
 * Removes movies from the virtual list by deleting the movie file stored under "Virtual:" plus the
 * part number, which is the same path VirtualListAddHandler writes. Like the add handler, it reads
 * the selection from the active MovieTablePart if there is one. Otherwise it uses gallery items
 * whose first element holds a MovieEntity. Only movies flagged virtual are touched: each one is
 * unflagged and refreshed by an event, and the removed count is shown at the end.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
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

public class VirtualListDelHandler {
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
					// Movies that are not virtual are skipped silently and are not counted. For
					// example, with four selected and two virtual, only "2건이 제거 되었습니다." appears.
					if (movie.isVirtual()) {
						String partNo = movie.getPartNo();
						AMDB.getMovieFileDB().deleteMovieFile( "Virtual:" + partNo);
						// Clearing the flag lets VirtualListAddHandler enable adding this movie
						// again, as long as it has no file.
						movie.setVirtual(false);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movie);	
						i++;
					} 
				}
				if (i > 0 ) {
					AMDialog.inform(i + "건이 제거 되었습니다.");
				}
			}
		} else {
			if (items == null || items.length < 1) return ;
			if (items[0].getData() instanceof MovieFileEntity) {
				return ;
			} else if (items[0].getData() instanceof MovieEntity) {
				int i = 0 ;
				for (GalleryItem item : items) {
					MovieEntity movie = (MovieEntity) item.getData();
					if (movie.isVirtual()) {
						String partNo = movie.getPartNo();
						AMDB.getMovieFileDB().deleteMovieFile( "Virtual:" + partNo);
						movie.setVirtual(false);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movie);	
						i++;
					}
				}
				if (i > 0 ) {
					AMDialog.inform(i + "건이 제거 되었습니다.");
				}
			}
		}
	}

	 @CanExecute
	  public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,  @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		 // Enablement follows only the first item's isVirtual, so a mixed selection that starts
		 // with a virtual movie is enabled, and execute skips the rest.
		 if (selection instanceof GalleryItem[]) {
			 GalleryItem[] items = (GalleryItem[]) selection;
			 if (items.length < 1) return false ;
			 if (items[0].getData() instanceof MovieFileEntity) {
				 return false ;
			 } else if (items[0].getData() instanceof MovieEntity) {
				 MovieEntity movie = (MovieEntity) items[0].getData();
				 return movie.isVirtual() ;
			 }
			 return false ;
		 } else {
			 // Table Part
			 if (aPart.getObject() instanceof MovieTablePart) {
				 MovieTablePart part = (MovieTablePart) aPart.getObject();
				List<MovieEntity> list= part.getSelectedEntity();
				if (!list.isEmpty()) {
					// In the table case, the first selected entity likewise decides enablement for
					// the whole selection.
					return list.get(0).isVirtual();
				} 
			 }
		 }
		return false ;
	  }
}
