// Small working replacement for Nebula Gallery's DefaultGalleryItemRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tile renderer: the image fitted into the tile, the corner overlays on it and the text
 * (cut with "...") centred below.
 */
public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	private static final int PAD = 3;

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		drawBackground(gc, item, x, y, width, height);
		gc.setFont(item.getFont());
		String text = item.getText();
		int textHeight = text.isEmpty() ? 0 : gc.getFontMetrics().getHeight() + 2;

		int areaW = width - 2 * PAD;
		int areaH = height - 2 * PAD - textHeight;
		if(areaW > 0 && areaH > 0) {
			Rectangle r = drawImageFitted(gc, item.getImage(), x + PAD, y + PAD, areaW, areaH, true);
			if(r == null) {
				r = new Rectangle(x + PAD, y + PAD, areaW, areaH);
			}
			drawOverlays(gc, item, r.x, r.y, r.width, r.height);
		}
		if(textHeight > 0) {
			gc.setForeground(selected ? getSelectionForegroundColor() : item.getForeground());
			String t = shorten(gc, text, width - 4);
			int tw = gc.textExtent(t).x;
			gc.drawText(t, x + (width - tw) / 2, y + height - PAD - textHeight + 1, true);
		}
	}
}
