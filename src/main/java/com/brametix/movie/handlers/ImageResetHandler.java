/*
 * Clears the cover or the thumbnail of each selected movie file, as chosen by a command parameter,
 * then saves the change and posts a refresh event per file. canExecute enables the command
 * whenever gallery items are selected.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public  class ImageResetHandler {
	@Inject IEventBroker eventBroker;
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] sel, @Named("com.brametix.movie.commandparameter.ImageType") String type) {
		if(sel.length<1) return;
		for (GalleryItem galleryItem : sel) {
			MovieFileEntity myFile = (MovieFileEntity)galleryItem.getData();
			try{ 
				// The parameter is matched against the ImageViewType names; any other value leaves
				// the file untouched.
				if(type.equals(ImageViewType.Cover.name())){
					myFile.setCover(null);
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",myFile);
				}else if(type.equals(ImageViewType.Thumbnail.name())){
					myFile.setThumb(null);
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",myFile);
				}  
			}catch(Exception ex){
				// A failure on one file is printed and the loop goes on with the next.
				ex.printStackTrace();
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named(IServiceConstants.ACTIVE_SELECTION) Object sel){
		boolean enabled =false;
		if(sel instanceof GalleryItem[]){
			GalleryItem[] list = (GalleryItem[])sel;
			// Any nonempty gallery selection enables the item, whatever its data type.
			if(list.length>0) enabled=true;
		}
		return enabled;
	}
}
