/*
 * Marks the selected categories, studios or entities as favourites by setting their rate to 6,
 * saving each one through its own database accessor and posting it on the refresh-entity topic. A
 * selection arrives either as a gallery item array, where the first item's data type decides how
 * every item is cast, or as a list, where only the first element is handled, and only if it is a
 * category. canExecute applies the same type dispatch and shows the menu item only when none of
 * the inspected entities has a positive rate.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.nls.AMMessages;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavRegistHandler {
	private final static Logger logger= LoggerFactory.getLogger(FavRegistHandler.class);
	
	@Execute
	public void execute(Shell shell, IEventBroker eventBroker, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selObj) {
		if(selObj instanceof GalleryItem[]) {
			final GalleryItem[] items = (GalleryItem[]) selObj;
			
			if(items == null || items.length < 1) return;
				
			// Every item is cast to the type of the first item's data, so a mixed selection throws
			// ClassCastException.
			Object obj = items[0].getData();
			
			if(obj instanceof CategoryEntity) {
				for(GalleryItem item : items) {
					CategoryEntity entity = (CategoryEntity)item.getData();
					// 6 is the value written for a favourite; canExecute treats any rate above 0
					// as already registered.
					entity.setMyRate(6);
					
					AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}else if(obj instanceof StudioEntity) {
				for(GalleryItem item : items) {
					StudioEntity entity = (StudioEntity) item.getData();
					entity.setMyRate(6);
					
					AMDB.getStudioDB().updateFavStudio(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}else if(obj instanceof EntEntity) {
				for(GalleryItem item : items) {
					EntEntity entity = (EntEntity) item.getData();
					entity.setMyRate(6);
					
					AMDB.getEntDB().updateEntity(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
		}else if(selObj instanceof List){
			List<?> list = (List<?>)selObj;
			if(list.isEmpty()) return;
			
			// Only the first element is updated, even when the list holds more.
			if(list.get(0) instanceof CategoryEntity) {
				CategoryEntity entity = (CategoryEntity) list.get(0);
				System.out.println("entity:" + entity.getCategoryName());
				entity.setMyRate(6);
				
				AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
			}
		}
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Stays true until an inspected entity turns out to have a rate above 0.
		boolean notRegist = true;
		
		try {
			if(selection instanceof GalleryItem[]) {
				final GalleryItem[] items = (GalleryItem[]) selection;
				// For an empty array this index throws, and the catch block leads to a false
				// return.
				Object obj = items[0].getData();
				
				if(items.length > 0) {
					if(obj instanceof CategoryEntity) {
						for(GalleryItem item : items) {
							CategoryEntity entity = (CategoryEntity)item.getData();
							// One already-rated item is enough to hide the command for the whole
							// selection.
							if(entity.getMyRate() > 0) {
								notRegist = false;
								break;
							}
						}
					} else if(obj instanceof StudioEntity) {
						for(GalleryItem item : items) {
							StudioEntity entity = (StudioEntity) item.getData();
							if(entity.getMyRate() > 0) {
								notRegist = false;
								break;
							} 
						}
					} else if(obj instanceof EntEntity) {
						for(GalleryItem item : items) {
							EntEntity entity = (EntEntity) item.getData();
							if(entity.getMyRate() > 0) {
								notRegist = false;
								break;
							}
						}
					}
				}
			}else if(selection instanceof List){
				List<?> list = (List<?>)selection;
				if(list.isEmpty()) return false;
				
				if(list.get(0) instanceof CategoryEntity) {
					CategoryEntity entity = (CategoryEntity) list.get(0);
					System.out.println("entity can regist execute:" + entity.getCategoryName());
					if(entity.getMyRate() > 0) notRegist = false;
				}
			}
			
			// The handler also sets the item's visibility and label, so the menu item is hidden
			// rather than only disabled.
			if(notRegist) {
				menuItem.setVisible(true);
				menuItem.setLabel(AMMessages.Fav_regist);
				return true;
			}else {
				menuItem.setVisible(false);
			}
		}catch(Exception e) {
			// Any failure, such as a cast of mixed data, is logged and leaves the command
			// disabled.
			logger.error("", e);
			e.printStackTrace();
		}
		
		return false;
	}

}
