/*
 * Collects the data objects behind the selected gallery items, brings up the entity part, and
 * posts them on the event broker so that part can edit them. The enable check allows three cases:
 * a single movie file that is not virtual and has at least one ent name, a single ent entity, or
 * any selection of two or more items, in which case the item data is not examined.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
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

public class ActorEditHandler {

	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;

	@SuppressWarnings("unchecked")
	@Execute
	public void execute(Shell shell,  @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		
		if (items == null || items.length < 1) {
			return;
		}
		
		System.out.println(items.length);
		
		// Each item's data is added in selection order, whatever its type, and the whole list goes
		// out as a single event payload.
		List<Object> gList = new ArrayList<>();
		for (GalleryItem gItem : items) {
			gList.add(gItem.getData());
		}

		// The part is shown first, and the list is posted afterwards; IEventBroker.post delivers
		// asynchronously.
		amPartService.showPart("com.brametix.movie.partdescriptor.EntPart", false);
		eventBroker.post("TOPIC_BRAMETIX/SEND_ENTITY_ITEM", gList);
		
	}
	

	@SuppressWarnings("rawtypes")
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length==1) {
				if (items[0].getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) items[0].getData();
					// A virtual movie file stays disabled even when it lists ent names.
					if (entity.isVirtual()) {
						return false;
					}
					List<String> entList = entity.getEntNameList();
					if (!entList.isEmpty()) {
						return true;
					}
				} else if (items[0].getData() instanceof EntEntity) {
					return true;
				}
			} else if (items.length > 1) {
				return true;
			}
		} 
		return false;
	}

}
