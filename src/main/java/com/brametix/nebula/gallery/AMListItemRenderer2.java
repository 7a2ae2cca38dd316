package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * List row renderer for video file rows: a fixed 16:9 image column (also kept when an item has no
 * image, so the texts of all rows line up), the title in bold, the description lines under it,
 * and a thin line between rows. The selection colour is set with
 * {@link #setSelectionBackgroundColor(org.eclipse.swt.graphics.Color)}.
 */
public class AMListItemRenderer2 extends AMListItemRenderer {

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		super.draw(gc, item, index, x, y, width, height);
		if(!selected){
			gc.setForeground(gallery.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawLine(x + PAD, y + height - 1, x + width - PAD, y + height - 1);
		}
	}

	@Override
	protected int imageColumnWidth(Image image, int boxH, int rowWidth) {
		if(boxH <= 0) return 0;
		return Math.min(boxH * 16 / 9, rowWidth / 2);
	}
}
