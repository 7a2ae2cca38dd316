// Small working replacement for Nebula Gallery's DefaultGalleryGroupRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Grid with a header per group: a fold triangle (unless always expanded), the group image
 * (at most maxImageWidth x maxImageHeight), and the text. A click on the
 * header folds or unfolds the group.
 */
public class DefaultGalleryGroupRenderer extends AbstractGridGroupRenderer {

	private static final int PAD = 3;
	private static final int TWISTY = 10;

	private int maxImageWidth;
	private int maxImageHeight;
	private final Map<Font, Integer> fontHeights = new HashMap<>();

	/** Largest width of the header image; 0 = the image's own width. */
	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = Math.max(0, maxImageWidth);
	}

	/** Largest height of the header image; 0 = the image's own height. */
	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = Math.max(0, maxImageHeight);
		if(gallery != null) {
			gallery.itemsChanged();
		}
	}

	private Point imageSize(Image image) {
		if(image == null || image.isDisposed()) {
			return new Point(0, 0);
		}
		Rectangle b = image.getBounds();
		int maxW = maxImageWidth > 0 ? maxImageWidth : b.width;
		int maxH = maxImageHeight > 0 ? maxImageHeight : b.height;
		return AbstractGalleryItemRenderer.fit(b.width, b.height, maxW, maxH, false);
	}

	@Override
	public int getHeaderHeight(GalleryItem group) {
		Font font = group.getFont();
		Integer textHeight = fontHeights.get(font);
		if(textHeight == null) {
			GC gc = new GC(gallery);
			try {
				gc.setFont(font);
				textHeight = gc.getFontMetrics().getHeight();
			} finally {
				gc.dispose();
			}
			if(fontHeights.size() > 50) {
				fontHeights.clear();
			}
			fontHeights.put(font, textHeight);
		}
		return Math.max(textHeight, imageSize(group.getImage()).y) + 2 * PAD;
	}

	@Override
	public void dispose() {
		fontHeights.clear();
	}

	@Override
	public void drawHeader(GC gc, GalleryItem group, int x, int y, int width, int height) {
		if(group.hasOwnBackground()) {
			gc.setBackground(group.getBackground());
			gc.fillRectangle(x, y, width, height);
		}
		gc.setForeground(group.getForeground());
		gc.setBackground(group.getForeground());
		int cx = x + PAD;
		int mid = y + height / 2;
		if(!alwaysExpanded) {
			int s = TWISTY / 2;
			if(group.isExpanded()) {
				gc.fillPolygon(new int[] { cx, mid - s / 2, cx + TWISTY, mid - s / 2, cx + s, mid + s / 2 + 1 });
			} else {
				gc.fillPolygon(new int[] { cx + s / 2, mid - s, cx + s / 2, mid + s, cx + s + s / 2 + 1, mid });
			}
			cx += TWISTY + PAD;
		}
		Image image = group.getImage();
		Point is = imageSize(image);
		if(is.x > 0) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, 0, 0, b.width, b.height, cx, mid - is.y / 2, is.x, is.y);
			cx += is.x + PAD;
		}
		gc.setFont(group.getFont());
		String text = group.getText();
		Point ts = gc.textExtent(text);
		gc.drawText(AbstractGalleryItemRenderer.shorten(gc, text, x + width - cx - PAD), cx, mid - ts.y / 2, true);
		if(!group.hasOwnBackground()) {
			gc.setForeground(gallery.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawLine(x + PAD, y + height - 1, x + width - PAD, y + height - 1);
		}
	}
}
