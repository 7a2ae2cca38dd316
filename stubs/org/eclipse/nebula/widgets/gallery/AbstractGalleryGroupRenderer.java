// Small working replacement for Nebula Gallery's AbstractGalleryGroupRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;

/**
 * Base of the renderers that place the items of one group (a top-level {@link GalleryItem})
 * and paint its header.
 */
public abstract class AbstractGalleryGroupRenderer {

	protected Gallery gallery;
	protected boolean alwaysExpanded;

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	public Gallery getGallery() {
		return gallery;
	}

	/** When true, groups show their items whatever their expanded flag, and a header click does not fold them. */
	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
		if(gallery != null) {
			gallery.itemsChanged();
		}
	}

	public boolean isAlwaysExpanded() {
		return alwaysExpanded;
	}

	/** True when the items of the group are shown. */
	public boolean isGroupExpanded(GalleryItem group) {
		return alwaysExpanded || group.isExpanded();
	}

	/** Height of the group header in pixels; 0 when groups have no header. */
	public abstract int getHeaderHeight(GalleryItem group);

	/**
	 * Places the group at content offset y in a client area width pixels wide, and its items
	 * (through the setLayout methods of {@link GalleryItem}); returns the group's height.
	 */
	public abstract int layoutGroup(GalleryItem group, int y, int width);

	/** Paints the header of the group into the given rectangle (control coordinates). */
	public abstract void drawHeader(GC gc, GalleryItem group, int x, int y, int width, int height);

	/** Called when the gallery is disposed or the renderer replaced. */
	public void dispose() {
	}
}
