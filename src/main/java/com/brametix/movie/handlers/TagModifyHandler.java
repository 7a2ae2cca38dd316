/*
 * Turns the active selection into a list of media file entities and, when that list is not empty,
 * shows the movie tag modify part and posts the list on the selected-entity topic. The selection
 * may be a GalleryItem array or a List, and the static helpers check only the first element's type
 * to decide how to treat the whole selection. canTagModify enables the command for movie files. It
 * also enables it for a gallery image file, but only when isDBData is false. The helpers are
 * public static, so other code can reuse the same conversion and check.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 태그 Modify 핸들러
 */
public class TagModifyHandler {
	@Inject
	IEventBroker eventBroker;
	
	@Inject
	IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell , @Named(IServiceConstants.ACTIVE_SELECTION) Object selection ) {
		List<MediaFileEntity> list = convertListSelectionObj(selection);
		if (!list.isEmpty()) {
			amPartService.showPart("com.brametix.movie.partdescriptor.MovieTagModifyPart", false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);	
		}
	}
	
	/**
	 * Returns an empty list for a null selection, an empty array or list, or a first element of
	 * another type. Otherwise every element is cast and added in order. The array case accepts any
	 * MediaFileEntity as the first element, while the List case requires a MovieFileEntity or an
	 * ImageFileEntity.
	 */
	public static List<MediaFileEntity> convertListSelectionObj(Object selection) {
		List<MediaFileEntity> list = new ArrayList<MediaFileEntity>();
		if (selection == null)
			return list;
		if (selection instanceof  GalleryItem[]) {
			if (((GalleryItem[])selection).length > 0 ) {
				if (((GalleryItem[])selection)[0].getData() instanceof MediaFileEntity) {
					for (GalleryItem item : ((GalleryItem[])selection)) {
						list.add((MediaFileEntity) item.getData());
					}
					return list;
				}
			}
		}
		else if (selection instanceof List) {
			List<?> selectList = ((List<?>)selection);
			if (selectList.isEmpty()) return list;
			Object obj = selectList.get(0);
			if (obj instanceof MovieFileEntity || obj instanceof ImageFileEntity) {
				for (Object object : selectList ) {
					list.add((MediaFileEntity) object);
				}
				return list;
			}
		}
		return list;
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		boolean canModify = canTagModify(selection);
		return canModify ;
	}
	
	/**
	 * For example, a List starting with an ImageFileEntity returns false. A gallery array whose
	 * first item holds an image with isDBData false returns true.
	 */
	public static boolean canTagModify(Object selection) {
		if (selection instanceof List) {
			List<?> selectList = ((List<?>)selection);
			if (!selectList.isEmpty() ) {
				if (selectList.get(0) instanceof MovieFileEntity)
					return true;
			}
		} else if (selection instanceof GalleryItem[]) {
			if (((GalleryItem[])selection).length > 0 ) {
				// The disposed check comes before getData because SWT widget methods throw an
				// SWTException on a disposed widget.
				if (((GalleryItem[])selection)[0].isDisposed()) {
					return false;
				}
				if (((GalleryItem[])selection)[0].getData() instanceof MovieFileEntity) {
					return true;
				} else if (((GalleryItem[])selection)[0].getData() instanceof ImageFileEntity) {
					ImageFileEntity entity = (ImageFileEntity) ((GalleryItem[])selection)[0].getData();
					if (entity!= null && entity.isDBData() == false) {
						return true;
					}
				}
			}
		} 
		return false;
	}
}
