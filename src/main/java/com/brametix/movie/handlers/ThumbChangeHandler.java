/*
 * Lets the user replace the thumbnail of a selected movie file through ThumbDialog, then saves it
 * and posts a refresh event. Execution first asks AuthService whether the Movie thumbnail function
 * is allowed and shows a license notice if it is not. canExecute enables the command only when the
 * first gallery item holds a MovieFileEntity that is not virtual. Execute works on that first item
 * alone, even when more items are selected.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.ThumbDialog;
import com.brametix.nebula.dialog.Dialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 해당 파일 썸네일 변경
 */
public class ThumbChangeHandler {
	@Inject
	IEventBroker eventBroker;
	
	@Inject
	IEclipseContext context ;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] galleryItems) {
		if (galleryItems == null || galleryItems.length < 1 ) {
			 return;
		}
		// 라이센스 체크
		if (AuthService.getInstance().canAccess(MediaType.Movie, BRAMETIXFunction.ThumbImage) == false) {
			Dialog.inform("기능 제약", "정식 라이센스가 필요합니다.");
			return;
		}
		// The cast relies on canExecute having confirmed that the first item holds a
		// MovieFileEntity.
		MovieFileEntity myFile = (MovieFileEntity) galleryItems[0].getData();
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		ThumbDialog dlg = new ThumbDialog(shell, mediaType, myFile);
		// Cancelling or closing the dialog leaves both the entity and the database untouched.
		if (dlg.open() == Window.OK) {
			byte[] imageBytes = dlg.getThumbData();
			// The thumbnail is set on the entity before the database update. If the update throws,
			// the previous image is restored and the user is informed.
			byte[] oldThumb = myFile.getThumb();
			myFile.setThumb(imageBytes);
			try {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
				// The refresh event is posted only after the update returns, so listeners are told
				// about a thumbnail that has been stored.
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				myFile.setThumb(oldThumb);
				Dialog.inform("썸네일 변경", "썸네일 저장에 실패했습니다.");
			}
		}
	}
	
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length < 1) return false ;
			if (items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity myFile = (MovieFileEntity) items[0].getData();
				// Virtual entries are excluded, so a gallery item created by the virtual list
				// handlers cannot have its thumbnail changed here.
				if (myFile.isVirtual()) return false ;
				return true ;
			}
		}
		return false ;	
	}
}
