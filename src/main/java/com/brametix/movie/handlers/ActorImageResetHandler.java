/*
 * After a confirmation prompt, clears the image on the entity behind the first selected gallery
 * item. For actor entities it also writes the cleared image to the database, swaps the item's
 * picture for the placeholder image and posts a refresh event. The command is enabled only when
 * exactly one gallery item is selected, whatever data it holds.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ActorImageResetHandler {
	
	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] selection) {
		
		if (!AMDialog.isConfirmed("배우 이미지를 초기화 시키겠습니까?")) {
			return;
		}
		
		// Only the first item is used, and canExecute enables the command only for a single
		// selected item.
		GalleryItem item = selection[0];
		EntEntity actor = (EntEntity)item.getData();
		if (actor == null) {
			return;
		}
		// The image is cleared in memory for any ent type, but only actor entities are persisted,
		// redrawn and refreshed below.
		actor.setEntImage(null);
		if (actor instanceof ActorEntity) {
			AMDB.getActorDB().updateActorImage((ActorEntity)actor, IDBConnection.DBType.AMDB);
			final ImageDescriptor noneDescriptor = AMImages.Actor_None.getDescriptor();
			// The JFace resource manager counts references for createImage, so the dispose
			// listener releases this item's reference with destroyImage when the gallery item is
			// disposed.
			item.setImage(JFaceResources.getResources().createImage(noneDescriptor));
			item.addDisposeListener(e -> JFaceResources.getResources().destroyImage(noneDescriptor));
			
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", actor);
		
		}
	}
	
	@SuppressWarnings("rawtypes")
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length==1) {
				return true;
			}
		}
		return false;
	}

}
