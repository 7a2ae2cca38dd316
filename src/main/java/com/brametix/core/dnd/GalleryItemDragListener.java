package com.brametix.core.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

import com.brametix.entity.AMEntity;

/**
 * Drags the entities of the selected gallery items (group rows are left out) as
 * {@link AMEntityTransfer} data. A drag starts only when an item with an entity is selected.
 */
public class GalleryItemDragListener implements DragSourceListener {

	private final Gallery gallery;

	public GalleryItemDragListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !selectedEntities().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if(AMEntityTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = selectedEntities();
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// the drop target moves or copies the files and announces the change itself
	}

	private List<AMEntity> selectedEntities() {
		List<AMEntity> list = new ArrayList<>();
		if(gallery.isDisposed()) {
			return list;
		}
		for(GalleryItem item : gallery.getSelection()) {
			if(item.getParentItem() != null && item.getData() instanceof AMEntity) {
				list.add((AMEntity) item.getData());
			}
		}
		return list;
	}
}
