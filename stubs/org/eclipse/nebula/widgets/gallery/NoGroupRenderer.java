// Small working replacement for Nebula Gallery's NoGroupRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;

/** Grid without group headers: the items of all groups follow each other, always shown. */
public class NoGroupRenderer extends AbstractGridGroupRenderer {

	@Override
	public boolean isGroupExpanded(GalleryItem group) {
		return true;
	}

	@Override
	public int getHeaderHeight(GalleryItem group) {
		return 0;
	}

	@Override
	public void drawHeader(GC gc, GalleryItem group, int x, int y, int width, int height) {
	}
}
