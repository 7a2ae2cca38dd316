// Small working replacement for Nebula Gallery's ListItemRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Row renderer: a square image at the left, then text 0 and below it the further texts
 * (setText(1, ..), setText(2, ..)) in the description colour.
 */
public class ListItemRenderer extends AbstractGalleryItemRenderer {

	private static final int PAD = 2;

	protected Color descriptionColor;

	public void setDescriptionColor(Color color) {
		this.descriptionColor = color;
	}

	public Color getDescriptionColor() {
		if(descriptionColor != null) {
			return descriptionColor;
		}
		return gallery.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		drawBackground(gc, item, x, y, width, height);
		int side = height - 2 * PAD;
		int textX = x + PAD;
		if(side > 0 && item.getImage() != null) {
			Rectangle r = drawImageFitted(gc, item.getImage(), x + PAD, y + PAD, side, side, false);
			if(r != null) {
				drawOverlays(gc, item, r.x, r.y, r.width, r.height);
			}
			textX += side + 2 * PAD;
		}

		gc.setFont(item.getFont());
		int lineHeight = gc.getFontMetrics().getHeight();
		int lines = 0;
		for(int i = 0; i < item.getTextCount(); i++) {
			if(!item.getText(i).isEmpty()) {
				lines++;
			}
		}
		int textW = x + width - PAD - textX;
		int ty = y + Math.max(0, (height - lines * lineHeight) / 2);
		for(int i = 0; i < item.getTextCount(); i++) {
			String text = item.getText(i);
			if(text.isEmpty() || ty + lineHeight > y + height + 2) {
				continue;
			}
			if(selected) {
				gc.setForeground(getSelectionForegroundColor());
			} else {
				gc.setForeground(i == 0 ? item.getForeground() : getDescriptionColor());
			}
			gc.drawText(shorten(gc, text, textW), textX, ty, true);
			ty += lineHeight;
		}
	}
}
