/*
 * Opens a manual sync view for the selected media files rather than syncing directly. execute
 * rejects a null or empty selection, sends a pre-modify event synchronously, and collects every
 * item's data as a MovieFileEntity. It then shows a part chosen by the global media type.
 * canExecute disables the command for a virtual first file or an unsupported media type, and
 * otherwise relabels the menu item.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.web.service.IAMWebService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ManualSyncNewHandler {
	@Inject IEventBroker eventBroker;
	@Inject IAMWebService webService;
	@Inject private IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell,
			@Named("e4ActivePart") MPart activePart, 
			@Named("org.eclipse.ui.selection") @Optional GalleryItem[] galleryItems) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (galleryItems == null) {
			AMDialog.error(MovieMessages.Select_media);
			return;
		}
		
		if(galleryItems.length < 1) {
			AMDialog.error(MovieMessages.Select_media);
			return;
		}
		
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForSync");

		List<MovieFileEntity> fileList = new ArrayList<MovieFileEntity>();
		for(GalleryItem item: galleryItems) {
			MovieFileEntity myFile = (MovieFileEntity) item.getData();
			fileList.add(myFile);
		}

		// The TV and Movie path returns right after showing its part, so only the Adult path and
		// other media types reach the post of the file list. For types outside these three, no
		// part is shown but the list is still posted.
		if(mediaType == MediaType.TV || mediaType == MediaType.Movie) {
			amPartService.showPart("com.brametix.movie.partdescriptor.MediaSyncPart", false);
			return;
		} else if(mediaType == MediaType.Adult) {
			amPartService.showPart("com.brametix.movie.partdescriptor.ManualAdultSyncTabPart", false);
		}
		
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", fileList);
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named("org.eclipse.ui.selection") Object selection) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length < 1) return false;
			
			if(items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity) items[0].getData();
				if(entity.isVirtual()) return false;
			}
			if(mediaType == MediaType.Adult) {
				// The Adult label is fixed text here rather than a MovieMessages entry.
				menuItem.setLabel("수동 싱크 (품번찾기)");
			} else if(mediaType == MediaType.Movie) {
				menuItem.setLabel(MovieMessages.Sync_manual_movie);
			} else if(mediaType == MediaType.TV) {
				menuItem.setLabel(MovieMessages.Sync_manual_tv);
			} else {
				return false;
			}
			
			return true;
		}
		return false;
	}
}
