/*
 * Presents T values as a Nebula gallery inside an SWT composite, laid out as top-level group items
 * whose children carry the values as item data. Reading, clearing and removal all go through the
 * protected gallery field, so subclasses must assign it before any call.
 */
package com.brametix.movie.parts.tab.comp;

import com.brametix.movie.parts.tab.ITabItem;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractGalleryCompPart<T> extends Composite implements  ITabItem{

	
	protected Gallery gallery;
	
	public AbstractGalleryCompPart(Composite comp, int style) {
		super(comp, style);
	}
	
	@Inject protected MPart mPart;
	
	public Gallery getGallery() {
		return gallery;
	}

	public List<T> getList(){
		List<T> list = new ArrayList<T>();
		// Only children of top-level groups are read, and items with null data are dropped.
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems() ) {
				T movie = (T)item.getData();
				if(movie != null) {
					list.add(movie);
				}
			}
		}
		return list;
	}
	
	public List<T> getSelectedItem(){
		List<T> list = new ArrayList<T>();
		for(GalleryItem item : gallery.getSelection() ) {
			T myFile = (T)item.getData();
			// Selected items with null data are skipped.
			if(myFile != null) {
				list.add(myFile);
			}
		}
		return list;
	}
	
	@Override
	public void clear() {
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems() ) {
				// SWT images hold native resources, so each child image is disposed before the
				// items are removed.
				Image img = item.getImage();
				if(img != null && img.isDisposed() == false) {
					img.dispose();
				}
			}
		}
		
		gallery.removeAll();
		gallery.clearAll(true);
	}
	
	public void removeItem(GalleryItem item) {
		// A child is removed by its index in its group, a top-level item by its index in the
		// gallery; an index of -1 means not found, and nothing is removed.
		GalleryItem parent = item.getParentItem();
		if(parent != null) {
			int index = parent.indexOf(item);
			if (index != -1 ) {
				parent.remove(index);
			}
		}else {
			int index = gallery.indexOf(item);
			if (index != -1 ) {
				gallery.remove(index);
			}
		}
	}
	
}
