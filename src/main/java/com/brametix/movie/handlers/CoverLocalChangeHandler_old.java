/*
 * Lets the user pick one jpg or png file, converts it once to thumbnail bytes, and stores those
 * bytes as the cover of every selected gallery item whose data is a MovieFileEntity. Each such
 * entity is saved to the movie file database and a refresh event is posted for it. canExecute
 * enables the command only when the active selection is a non-empty GalleryItem array.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class CoverLocalChangeHandler_old {
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] galleryItems)  {
		if(galleryItems == null || galleryItems.length < 1) {
			AMDialog.error("커버를 변경할 미디어를 선택하세요.");
			return;
		}

		FileDialog fd = new FileDialog(shell, SWT.OPEN);
		fd.setText("커버 변경하기");
		
		String[] filterExt = {  "*.jpg;*.png" };
		fd.setFilterExtensions(filterExt);
		// SWT returns null when the dialog is cancelled, in which case nothing is changed.
		String filePath = fd.open();
		if(filePath != null) {

			File coverFile = new File(filePath);
			// The thumbnail is built once and the same byte array is given to every selected
			// entity.
			byte[] imgData = ImageUtil.toThumbImageByte(coverFile);
			
			for(GalleryItem item : galleryItems) {
				if(item.getData() instanceof MovieFileEntity) {
					MovieFileEntity myFile = (MovieFileEntity) item.getData();
					myFile.setCover(imgData);
					
					// A failed database update is only printed, and the refresh event below is
					// still posted for that entity.
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
				}
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length > 0) {
				return true;
			}
		}
		return false;
	}

}
