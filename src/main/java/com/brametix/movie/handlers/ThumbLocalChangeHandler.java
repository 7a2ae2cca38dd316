/*
 * Sets the thumbnail of every selected gallery movie file from one local image chosen in a file
 * dialog. The file is converted once by ImageUtil.toThumbImageByte, and the same byte array is
 * assigned to each MovieFileEntity. Each entity is then updated in the database and refreshed by
 * an event. A failed update restores that entity's previous thumbnail and the loop continues, and
 * a single error is shown at the end.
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

/**
 * 해당 파일 썸네일을 로컬 파일로 변경
 */
public class ThumbLocalChangeHandler {
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] galleryItems) {
		if (galleryItems == null || galleryItems.length < 1 ) {
			AMDialog.error("커버를 변경할 미디어를 선택하세요.");
			return;
		}
		String title = "썸네일 변경하기";
		FileDialog fd = new FileDialog(shell, SWT.OPEN );
		fd.setText(title);
		fd.setFilterPath("C:/");
		// One filter entry holds both patterns separated by a semicolon, so jpg and png files are
		// listed together.
		String[] filterExt = { "*.jpg;*.png" };
		fd.setFilterExtensions(filterExt );
		String filePath = fd.open();
		// A null path means the dialog was cancelled, and nothing changes.
		if (filePath != null ) {
			byte[] imgData = ImageUtil.toThumbImageByte(new File(filePath));
			// The flag gathers all failures into one message. For example, if three of five
			// updates throw, the user sees a single error dialog, and those three entities keep
			// their old thumbnails.
			boolean failed = false;
			for (GalleryItem item : galleryItems) {
				// Items holding anything other than a MovieFileEntity are skipped without notice.
				if (item.getData() instanceof MovieFileEntity) {
					MovieFileEntity myFile = (MovieFileEntity) item.getData();
					byte[] oldThumb = myFile.getThumb();
					myFile.setThumb(imgData);
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
					} catch (Exception ex) {
						ex.printStackTrace();
						myFile.setThumb(oldThumb);
						failed = true;
					}
				}
			}
			if (failed) {
				AMDialog.error("일부 미디어의 썸네일을 저장하지 못했습니다.");
			}
		}	
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Any non-empty gallery selection enables the command, even one with no movie files;
		// execute then simply skips those items.
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length > 0 ) {
				return true;
			}
		}
		return false ;	
	}
}
