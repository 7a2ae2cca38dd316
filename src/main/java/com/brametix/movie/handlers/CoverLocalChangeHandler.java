/*
 * Opens the cover-change tab part for the first selected media file and hands it that
 * MovieFileEntity. canExecute enables the command for any non-empty gallery selection, so execute
 * itself rejects a null selection or a first item that is not a MovieFileEntity, and shows an
 * error.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.cover.ICoverChangeTabPart;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class CoverLocalChangeHandler {

	@Inject
	private IAMPartService amPartService;
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] galleryItems) {
		if(galleryItems == null || galleryItems.length < 1 || !(galleryItems[0].getData() instanceof MovieFileEntity)) {
			AMDialog.error("커버를 변경할 미디어를 선택하세요.");
			return;
		}
		// The part is found by its descriptor id; when the service returns null, nothing more
		// happens.
		MPart part = amPartService.showPart("com.brametix.movie.partdescriptor.CoverChangeTabPart", false);
		if(part != null) {
			// The part registered under this id must implement ICoverChangeTabPart, or this cast
			// throws ClassCastException.
			ICoverChangeTabPart TabPart = (ICoverChangeTabPart)part.getObject();
			TabPart.setMovieFileEntity((MovieFileEntity)galleryItems[0].getData());
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length > 0) {
				return true;
			}
		}
		return false;
	}
}
