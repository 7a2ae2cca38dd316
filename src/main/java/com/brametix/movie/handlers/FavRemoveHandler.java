/*
 * Clears the favorite mark from the selected categories, studios or entities by setting their rate
 * to 0. Each entity is saved through its own DB accessor, and a refresh event is posted for it.
 * canExecute shows the menu item, with its label, only while every selected item is rated 1 or
 * more, and hides it otherwise. Gallery selections may hold several items of one type, while List
 * selections are handled only for a leading CategoryEntity.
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

public class FavRemoveHandler {
	@Execute
	public void execute(Shell shell, IEventBroker eventBroker, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object sel) {
		if(sel instanceof GalleryItem[]){
			GalleryItem[] items =(GalleryItem[])sel;
			if(items==null || items.length<1){return;}
			// The first item's data picks the branch, and every item is then cast to that same
			// type.
			Object obj = items[0].getData();
			if(obj instanceof CategoryEntity){
				for (GalleryItem galleryItem : items) {
					CategoryEntity entity = (CategoryEntity)galleryItem.getData();
					// A rate of 0 is what canExecute reads as not a favorite, since it checks for
					// rates below 1.
					entity.setMyRate(0);
					AMDB.getCategoryDB().updateCategory(entity,IDBConnection.DBType.AMDB);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				} 
			}else if(obj instanceof StudioEntity){
				for (GalleryItem galleryItem : items) {
					StudioEntity entity = (StudioEntity)galleryItem.getData();
					entity.setMyRate(0);
					AMDB.getStudioDB().updateFavStudio(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				} 
			}else if(obj instanceof EntEntity){
				for (GalleryItem galleryItem : items) {
					EntEntity entity = (EntEntity)galleryItem.getData();
					entity.setMyRate(0);
					AMDB.getEntDB().updateEntity(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				} 
			}
		}else if(sel instanceof List){
			List<?> list = (List<?>)sel;
			if(list.isEmpty()) return;
			
			// Only the first list element is handled, and only when it is a CategoryEntity.
			if(list.get(0) instanceof CategoryEntity){
				CategoryEntity entity =(CategoryEntity)list.get(0); 
				
				//TODO:관련 처리,모든영화가 즐겨찾기에서 삭제가 되도록 해야 한다.
				System.out.println("entity fav remove:"+entity.getCategoryName());
				
				entity.setMyRate(0);
				AMDB.getCategoryDB().updateCategory(entity,IDBConnection.DBType.AMDB);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object sel){
		// Starts true, so a selection that is neither a gallery array nor a list, or an empty
		// array, leaves the menu item shown.
		boolean check = true;
		if(sel instanceof GalleryItem[]){
			GalleryItem[] items =(GalleryItem[])sel;
			
			if(items.length>0){
				System.out.println("items[0].getData() :"+items[0].getData().getClass());
				if(items[0].getData() instanceof CategoryEntity){
					for (GalleryItem galleryItem : items) {
						CategoryEntity entity = (CategoryEntity)galleryItem.getData();
						// One unrated item is enough: for studios rated 3, 0 and 5, the loop stops
						// at the second and the item is hidden.
						if(entity.getMyRate()<1){
							check =false;
							break;
						}
					} 
				}else if(items[0].getData() instanceof StudioEntity){
					for (GalleryItem galleryItem : items) {
						StudioEntity entity = (StudioEntity)galleryItem.getData();
						if(entity.getMyRate()<1){
							check =false;
							break;
						}
					} 
				}else if(items[0].getData() instanceof EntEntity){
					for (GalleryItem galleryItem : items) {
						EntEntity entity = (EntEntity)galleryItem.getData();
						if(entity.getMyRate()<1){
							check =false;
							break;
						}
					}
				}
			}
		}else if(sel instanceof List){
			List<?> list = (List<?>)sel;
			// An empty list returns before the menu item's visibility is touched.
			if(list.isEmpty()) return false;
			if(list.get(0) instanceof CategoryEntity){
				CategoryEntity entity =(CategoryEntity)list.get(0); 
				if(entity.getMyRate()<1){
					check =false;
				}
			}
		} 
		if(check){
			menuItem.setVisible(true);
			menuItem.setLabel(AMMessages.Fav_remove);
		}
		else menuItem.setVisible(false); 
		return check;
	}
}
