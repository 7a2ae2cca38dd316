// Small working replacement for Nebula Gallery's AbstractGalleryItemRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base of the renderers that paint one item (a tile or a list row) of a {@link Gallery}.
 * The gallery sets {@link #setSelected(boolean)} before each {@link #draw} call.
 */
public abstract class AbstractGalleryItemRenderer {

	/** Data keys of the corner overlays: the value is an Image or an Image[]. */
	public static final String OVERLAY_TOP_LEFT = "org.eclipse.nebula.widget.gallery.topLeftOverlay";
	public static final String OVERLAY_TOP_RIGHT = "org.eclipse.nebula.widget.gallery.topRightOverlay";
	public static final String OVERLAY_BOTTOM_LEFT = "org.eclipse.nebula.widget.gallery.bottomLeftOverlay";
	public static final String OVERLAY_BOTTOM_RIGHT = "org.eclipse.nebula.widget.gallery.bottomRightOverlay";

	protected Gallery gallery;
	protected boolean selected;
	protected Color selectionBackgroundColor;

	/** Paints the item into the given rectangle (control coordinates). */
	public abstract void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height);

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	public Gallery getGallery() {
		return gallery;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Background of selected items; null means the system list-selection colour. */
	public void setSelectionBackgroundColor(Color color) {
		this.selectionBackgroundColor = color;
	}

	public Color getSelectionBackgroundColor() {
		if(selectionBackgroundColor != null) {
			return selectionBackgroundColor;
		}
		return gallery.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	/** Text colour on the selection background: white on dark, black on light. */
	protected Color getSelectionForegroundColor() {
		RGB rgb = getSelectionBackgroundColor().getRGB();
		int luma = (rgb.red * 299 + rgb.green * 587 + rgb.blue * 114) / 1000;
		return gallery.getDisplay().getSystemColor(luma < 140 ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);
	}

	/** Called when the gallery is disposed or the renderer replaced. */
	public void dispose() {
	}

	/** Fills the selection background of a selected item, or the item's own background. */
	protected void drawBackground(GC gc, GalleryItem item, int x, int y, int width, int height) {
		if(selected) {
			gc.setBackground(getSelectionBackgroundColor());
			gc.fillRoundRectangle(x, y, width, height, 8, 8);
		} else if(item.hasOwnBackground()) {
			gc.setBackground(item.getBackground());
			gc.fillRectangle(x, y, width, height);
		}
	}

	/** Size of an image of w x h fitted into maxW x maxH, aspect ratio kept. */
	protected static Point fit(int w, int h, int maxW, int maxH, boolean enlarge) {
		if(w <= 0 || h <= 0 || maxW <= 0 || maxH <= 0) {
			return new Point(0, 0);
		}
		double scale = Math.min((double) maxW / w, (double) maxH / h);
		if(!enlarge && scale > 1) {
			scale = 1;
		}
		return new Point(Math.max(1, (int) Math.round(w * scale)), Math.max(1, (int) Math.round(h * scale)));
	}

	/** Draws the image fitted and centred in the box; returns where it went, or null. */
	protected static Rectangle drawImageFitted(GC gc, Image image, int x, int y, int width, int height, boolean enlarge) {
		if(image == null || image.isDisposed()) {
			return null;
		}
		Rectangle b = image.getBounds();
		Point s = fit(b.width, b.height, width, height, enlarge);
		if(s.x == 0) {
			return null;
		}
		int ix = x + (width - s.x) / 2;
		int iy = y + (height - s.y) / 2;
		gc.drawImage(image, 0, 0, b.width, b.height, ix, iy, s.x, s.y);
		return new Rectangle(ix, iy, s.x, s.y);
	}

	/** Cuts the text with "..." so that it fits into width pixels. */
	protected static String shorten(GC gc, String text, int width) {
		if(text == null) {
			return "";
		}
		if(gc.textExtent(text).x <= width) {
			return text;
		}
		String dots = "...";
		int end = text.length();
		while(end > 0 && gc.textExtent(text.substring(0, end) + dots).x > width) {
			end--;
		}
		return end == 0 ? "" : text.substring(0, end) + dots;
	}

	/** Draws the four corner overlays stored in the item's data inside the given box. */
	protected void drawOverlays(GC gc, GalleryItem item, int x, int y, int width, int height) {
		int max = Math.max(12, Math.min(width, height) / 3);
		drawOverlay(gc, item.getData(OVERLAY_TOP_LEFT), x, y, width, max, false, false);
		drawOverlay(gc, item.getData(OVERLAY_TOP_RIGHT), x, y, width, max, true, false);
		drawOverlay(gc, item.getData(OVERLAY_BOTTOM_LEFT), x, y + height, width, max, false, true);
		drawOverlay(gc, item.getData(OVERLAY_BOTTOM_RIGHT), x, y + height, width, max, true, true);
	}

	private static void drawOverlay(GC gc, Object value, int x, int y, int width, int max, boolean right, boolean bottom) {
		Image[] images;
		if(value instanceof Image) {
			images = new Image[] { (Image) value };
		} else if(value instanceof Image[]) {
			images = (Image[]) value;
		} else {
			return;
		}
		int pos = right ? x + width : x;
		for(Image image : images) {
			if(image == null || image.isDisposed()) {
				continue;
			}
			Rectangle b = image.getBounds();
			Point s = fit(b.width, b.height, width, max, false);
			int ix = right ? pos - s.x : pos;
			int iy = bottom ? y - s.y : y;
			gc.drawImage(image, 0, 0, b.width, b.height, ix, iy, s.x, s.y);
			pos = right ? pos - s.x - 1 : pos + s.x + 1;
		}
	}
}
