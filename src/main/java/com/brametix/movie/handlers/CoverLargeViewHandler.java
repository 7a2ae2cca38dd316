/*
 * Shows the cover of the first selected gallery item enlarged in an ImageViewDialog. For a
 * MovieFileEntity, a local cover file found by MovieFileHelper is preferred over the cover URL; a
 * MovieEntity has only its URL. execute also requires the CoverView function to be allowed for the
 * current media type. The openCoverDialog overloads load the bytes from a file or a URL and open
 * the dialog only when bytes come back.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.MovieFileHelper;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.ui.AMDialog;
import com.brametix.ui.dialog.ImageViewDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.File;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class CoverLargeViewHandler {
	
	@Execute
	public void execute(Shell shell, MMenuItem menuItem, 
		@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] galleryItems) {
		// With no items nothing is shown.
		if(galleryItems.length < 1) {
			return;
		}
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(!AuthService.getInstance().canAccess(mediaType, BRAMETIXFunction.CoverView)) {
			Dialog.inform("기능 제약", "정식 라이센스가 필요합니다.");
			return;
		}
		String coverUrl = "";
		// isUrl stays true unless a local cover path is found; it tells openCoverDialog whether to
		// fetch the value over the network or read it from disk.
		boolean isUrl = true;
		if(galleryItems[0].getData() instanceof MovieFileEntity) {
			MovieFileEntity myFile = (MovieFileEntity) galleryItems[0].getData();
			String coverFilePath = MovieFileHelper.getCoverFileLocalPath(myFile);
			if(Utils.isNotEmpty(coverFilePath)) {
				coverUrl = coverFilePath;
				isUrl = false; 
			}else {
				coverUrl = myFile.getCoverUrl();
			}
		}else if(galleryItems[0].getData() instanceof MovieEntity) {
			MovieEntity myFile = (MovieEntity) galleryItems[0].getData();
			coverUrl = myFile.getCoverUrl();
		}
		// Items of other types leave coverUrl empty, so no dialog opens.
		if(Utils.isNotEmpty(coverUrl)) {
			openCoverDialog(shell, coverUrl, isUrl);
		}		
	}
	
	/**
	 * Follows the same local-first order as execute for one file entity, but it passes exceptions
	 * to the caller instead of showing them.
	 */
	public static void openCoverDialog(Shell shell, MovieFileEntity entity) throws Exception {
		String coverFilePath = MovieFileHelper.getCoverFileLocalPath(entity);
		byte[] imgData = null;
		if(Utils.isNotEmpty(coverFilePath)) {
			imgData = ImageUtil.toImageByte(new File(coverFilePath), ImageUtil.ImageThumbType.NoneThumb);
		}else {
			if(Utils.isNotEmpty(entity.getCoverUrl())) {
				imgData = ImageUtil.getImage(entity.getCoverUrl());
			}
		}
		
		if(imgData != null) {
			ImageViewDialog dlg = new ImageViewDialog(shell, imgData);
			dlg.open();
		}
	}
	
	/**
	 * Failures are shown with AMDialog.showException rather than thrown, and an empty coverUrl
	 * does nothing.
	 */
	public static void openCoverDialog(Shell shell, String coverUrl, boolean isUrl) {
		if(!Utils.isEmpty(coverUrl)) {
			try {
				byte[] imgData = null;
				if(isUrl) {
					imgData = ImageUtil.getImage(coverUrl);
				}else {
					imgData = ImageUtil.toImageByte(new File(coverUrl), ImageUtil.ImageThumbType.NoneThumb);
				}
				if(imgData != null) {
					ImageViewDialog dlg = new ImageViewDialog(shell, imgData);
					dlg.open();
				}
			}catch(Exception e) {
				AMDialog.showException(e);
				e.printStackTrace();
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Picks the cover source the same way execute does but skips the license check, so the
		// command can be enabled and still refuse when run.
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length > 0) {
				String coverUrl = "";
				if(items[0].getData() instanceof MovieFileEntity) {
					MovieFileEntity myFile = (MovieFileEntity) items[0].getData();
					coverUrl = MovieFileHelper.getCoverFileLocalPath(myFile);
					if(Utils.isEmpty(coverUrl)) {
						coverUrl = myFile.getCoverUrl();
					}
				}else if(items[0].getData() instanceof MovieEntity) {
					MovieEntity myFile = (MovieEntity) items[0].getData();
					coverUrl = myFile.getCoverUrl();	
				}
				if(!Utils.isEmpty(coverUrl)) {
					return true;
				}
			}
		}
		return false;
	}
}
