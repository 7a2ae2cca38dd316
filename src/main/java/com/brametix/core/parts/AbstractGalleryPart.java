package com.brametix.core.parts;

import java.util.ArrayList;
import java.util.List;

import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Image;

import com.brametix.entity.FileTypeEntity;
import com.brametix.model.preferences.AMPropService;

/**
 * Base of the parts built on a gallery whose top-level items are groups and whose group children
 * carry the shown entities (type T) as data. Each item image belongs to its item and is freed with it.
 * <p>
 * Files that are deleted or moved away (topic TOPIC_BRAMETIX/DELETED_ENTITYITEM with the file or its
 * gallery item) leave the gallery; {@link #removeDBList(FileTypeEntity)} lets a part drop them from its
 * own list too.
 */
public abstract class AbstractGalleryPart<T> extends AMPart<T> {

	/** A list part shows the current media type from the start (the tab parts load on first bring-to-top). */
	protected AbstractGalleryPart(){
		mediaType = AMPropService.getInstance().getMediaType();
	}

	/** Set by the part when it builds its controls. */
	protected Gallery gallery;

	/** The entities of all items, group by group, in display order. */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getList() {
		List<T> list = new ArrayList<>();
		if(gallery == null || gallery.isDisposed()) {
			return list;
		}
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				Object data = item.getData();
				if(data != null) {
					list.add((T) data);
				}
			}
		}
		return list;
	}

	/** The entities of the selected items, in display order; selected groups are left out. */
	@SuppressWarnings("unchecked")
	public List<T> getSelectedItem() {
		List<T> list = new ArrayList<>();
		if(gallery == null || gallery.isDisposed()) {
			return list;
		}
		for(GalleryItem item : gallery.getSelection()) {
			if(item.getParentItem() == null) {
				continue;
			}
			Object data = item.getData();
			if(data != null) {
				list.add((T) data);
			}
		}
		return list;
	}

	/** Removes all groups and items and frees the item images. */
	protected void galleryClear() {
		if(gallery == null || gallery.isDisposed()) {
			return;
		}
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				disposeImage(item);
			}
		}
		gallery.removeAll();
		gallery.clearAll(true);
	}

	/**
	 * The files a sync result is applied to: the selection this part received last (a list of files
	 * for the parts that search by the chosen file), or null before any.
	 */
	public List<Object> getSyncTargetFileList() {
		return getLastEntityList();
	}

	/** Hook for parts that keep their own list of the shown files: the file has left the gallery. */
	protected void removeDBList(FileTypeEntity entity) {
	}

	@Inject
	@Optional
	void amGalleryItemDeleted(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") Object data) {
		if(gallery == null || gallery.isDisposed()) {
			return;
		}
		if(data instanceof GalleryItem) {
			GalleryItem item = (GalleryItem) data;
			if(!item.isDisposed() && item.getParent() == gallery && item.getParentItem() != null) {
				removeItem(item);
			}
		} else if(data instanceof FileTypeEntity) {
			for(GalleryItem group : gallery.getItems()) {
				for(GalleryItem item : group.getItems()) {
					if(data.equals(item.getData())) {
						removeItem(item);
					}
				}
			}
		}
	}

	private void removeItem(GalleryItem item) {
		Object data = item.getData();
		GalleryItem group = item.getParentItem();
		int index = group.indexOf(item);
		if(index == -1) {
			return;
		}
		disposeImage(item);
		group.remove(index);
		gallery.redraw();
		if(data instanceof FileTypeEntity) {
			removeDBList((FileTypeEntity) data);
		}
	}

	private static void disposeImage(GalleryItem item) {
		Image image = item.getImage();
		if(image != null && !image.isDisposed()) {
			image.dispose();
		}
	}
}
