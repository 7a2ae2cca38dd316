package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * List row renderer that follows the size of its content: the image column is as wide as the
 * item's image at the row height (aspect ratio kept, at most half the row), so covers and
 * thumbnails of any shape fill the row height. Text 0 is the title in bold; texts 1 and up are
 * description lines in the description colour. Corner overlays are drawn on the image.
 */
public class AMListItemRenderer extends ListItemRenderer {

	protected static final int PAD = 3;

	private Font boldFont;
	private Font boldFontBase;

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		drawBackground(gc, item, x, y, width, height);

		int boxH = height - 2 * PAD;
		int boxW = imageColumnWidth(item.getImage(), boxH, width);
		int textX = x + PAD;
		if(boxW > 0 && boxH > 0){
			Rectangle r = drawImageFitted(gc, item.getImage(), x + PAD, y + PAD, boxW, boxH, true);
			if(r != null) drawOverlays(gc, item, r.x, r.y, r.width, r.height);
			textX += boxW + 2 * PAD;
		}
		drawTexts(gc, item, textX, y, x + width - PAD - textX, height);
	}

	/**
	 * Width of the image column for a row of the given inner height.
	 *
	 * @return 0 when there is no image
	 */
	protected int imageColumnWidth(Image image, int boxH, int rowWidth) {
		if(image == null || image.isDisposed() || boxH <= 0) return 0;
		Rectangle b = image.getBounds();
		if(b.height <= 0) return 0;
		int w = (int) Math.round(b.width * (double) boxH / b.height);
		return Math.min(w, rowWidth / 2);
	}

	/** The title in bold, then the non-empty description lines, centred as a block. */
	protected void drawTexts(GC gc, GalleryItem item, int textX, int y, int textW, int height) {
		if(textW <= 0) return;
		Font font = item.getFont();
		gc.setFont(font);
		int lineHeight = gc.getFontMetrics().getHeight();

		int lines = 0;
		for(int i = 0; i < item.getTextCount(); i++) {
			if(!item.getText(i).isEmpty()) lines++;
		}
		int maxLines = Math.max(1, height / lineHeight);
		int ty = y + Math.max(0, (height - Math.min(lines, maxLines) * lineHeight) / 2);
		int drawn = 0;
		for(int i = 0; i < item.getTextCount() && drawn < maxLines; i++) {
			String text = item.getText(i);
			if(text.isEmpty()) continue;
			gc.setFont(i == 0 ? getBoldFont(font) : font);
			if(selected){
				gc.setForeground(getSelectionForegroundColor());
			} else {
				gc.setForeground(i == 0 ? item.getForeground() : getDescriptionColor());
			}
			gc.drawText(shorten(gc, text, textW), textX, ty, true);
			ty += lineHeight;
			drawn++;
		}
		gc.setFont(font);
	}

	/** Bold variant of the given font, made once per base font and kept until dispose. */
	protected Font getBoldFont(Font base) {
		if(boldFont == null || boldFontBase != base || boldFont.isDisposed()){
			if(boldFont != null && !boldFont.isDisposed()) boldFont.dispose();
			FontData[] data = base.getFontData();
			for(FontData fd : data) fd.setStyle(fd.getStyle() | SWT.BOLD);
			boldFont = new Font(base.getDevice(), data);
			boldFontBase = base;
		}
		return boldFont;
	}

	@Override
	public void dispose() {
		if(boldFont != null && !boldFont.isDisposed()) boldFont.dispose();
		boldFont = null;
		boldFontBase = null;
		super.dispose();
	}
}
