/*
 * Builds the drag feedback image when a drag starts from the gallery and frees it when the drag
 * ends; dragStart picks the items and scales the image, and dragFinished releases it.
 */
package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Drag image for a gallery: a small copy of the dragged item's image and, when several items are
 * dragged, their count in a badge at the top-right corner. The dragged items are the selection,
 * or the item under the mouse when nothing is selected.
 */
public class AMGalleryDragSourceEffect extends DragSourceEffect {

	private static final int MAX_SIZE = 120;

	private final Gallery gallery;
	private Image dragImage;

	public AMGalleryDragSourceEffect(Gallery gallery) {
		super(gallery);
		this.gallery = gallery;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Frees any image still held from an earlier drag, so at most one is kept.
		disposeImage();
		GalleryItem[] selection = gallery.getSelection();
		GalleryItem first = null;
		int count = 0;
		// Only items with a parent are counted, so the badge shows child items alone.
		for(GalleryItem item : selection) {
			// Group rows are not dragged.
			if(item.getParentItem() == null) continue;
			if(first == null) first = item;
			count++;
		}
		// The item under the event point is used only when the selection holds no child item.
		if(first == null){
			GalleryItem under = gallery.getItem(new Point(event.x, event.y));
			if(under != null && under.getParentItem() != null){
				first = under;
				count = 1;
			}
		}
		// Without a usable image, event.image is left as it came in.
		if(first == null || first.getImage() == null || first.getImage().isDisposed()) return;

		dragImage = createDragImage(first.getImage(), count);
		event.image = dragImage;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		disposeImage();
	}

	private Image createDragImage(Image source, int count) {
		Rectangle b = source.getBounds();
		// Scale never exceeds 1, so small images are not enlarged; e.g. 480x270 gives min(0.25,
		// 0.444) = 0.25, so 120x68 after rounding.
		double scale = Math.min(1d, Math.min(MAX_SIZE / (double) b.width, MAX_SIZE / (double) b.height));
		int w = Math.max(1, (int) Math.round(b.width * scale));
		int h = Math.max(1, (int) Math.round(b.height * scale));

		Image image = new Image(gallery.getDisplay(), w, h);
		GC gc = new GC(image);
		try {
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			gc.drawImage(source, 0, 0, b.width, b.height, 0, 0, w, h);
			if(count > 1){
				String label = String.valueOf(count);
				Point te = gc.textExtent(label);
				// The badge is a circle as wide as the larger text side plus 6, set 2 pixels in
				// from the top and right edges.
				int d = Math.max(te.x, te.y) + 6;
				gc.setBackground(gallery.getDisplay().getSystemColor(SWT.COLOR_RED));
				gc.fillOval(w - d - 2, 2, d, d);
				gc.setForeground(gallery.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				gc.drawText(label, w - d - 2 + (d - te.x) / 2, 2 + (d - te.y) / 2, true);
			}
		} finally {
			gc.dispose();
		}
		return image;
	}

	private void disposeImage() {
		if(dragImage != null && !dragImage.isDisposed()) dragImage.dispose();
		dragImage = null;
	}
}
