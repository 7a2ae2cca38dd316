/*
 * Collects actor entities from the selected gallery items, opens the web part and posts the list
 * on an event topic. execute takes selected actor items as they are and expands each selected
 * movie file into actors by looking up every name it lists in the actor database. canExecute
 * decides from the same active selection whether the menu item is enabled.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieFileEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ExportPBFHandler {
	@Inject
	IEventBroker eventBroker;
	@Inject
	IAMPartService amPartService;
	
	@Execute
	public void execute(final Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {

		if(items == null || items.length < 1) {
			return;
		}
		// tempList holds the names already looked up, so a name shared by several selected files
		// is queried once; files naming [A, B] and [B, C] give three lookups: A, B, C.
		List<String> tempList = new ArrayList<>();
		List<ActorEntity> entList = new ArrayList<>();
		for (GalleryItem gItem : items) {
			Object obj = gItem.getData();
			if(obj instanceof ActorEntity) {
				entList.add((ActorEntity) obj);
			}else if(obj instanceof MovieFileEntity myFile) {
				List<String> list = myFile.getEntNameList();
				for (String ent : list) {
					if(!tempList.contains(ent)) {
						tempList.add(ent);
						// A name with no match in the actor table returns null and is dropped, so
						// the posted list can be shorter than the collected names.
						ActorEntity entity = AMDB.getActorDB().getActorByName(ent, IDBConnection.DBType.AMDB);
						if(entity != null) {
							entList.add(entity);
						}
					}
				}
			}
		}
		// The part is shown first, then the list is posted, even when it is empty because no name
		// resolved.
		amPartService.showPart("com.brametix.app.partdescriptor.BRAMETIXWebPart", false);
		eventBroker.post("TOPIC_BRAMETIX/SEND_ENTITY_ITEM", entList);
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// A single movie file enables the item only when it is not virtual and lists at least one
		// name; a single EntEntity always enables it; two or more items enable it whatever their
		// data; anything else disables it.
		if (selection instanceof GalleryItem[] items) {
			if (items.length == 1) {
				if(items[0].getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) items[0].getData();
					if(entity.isVirtual()) {
						return false;
					}
					List<String> entList = entity.getEntNameList();
					if(!entList.isEmpty()) {
						return true;
					}
				}else if(items[0].getData() instanceof EntEntity) {
					return true;
				}
			} else if (items.length > 1) {
				return true;
			}
		}
		return false;
	}
}
