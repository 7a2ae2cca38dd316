// Small working replacement for Nebula Opal's TitledSeparator: only the members this program calls.
package org.eclipse.nebula.widgets.opal.titledseparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A horizontal line with an image and a title on it; the title sits left, centred or right
 * (setAlignment) and the line fills the rest of the width.
 */
public class TitledSeparator extends Canvas {

	private static final int GAP = 5;

	private String text = "";
	private Image image;
	private int alignment = SWT.LEFT;

	public TitledSeparator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		requestLayout();
		redraw();
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		requestLayout();
		redraw();
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	public void setAlignment(int alignment) {
		checkWidget();
		this.alignment = alignment;
		redraw();
	}

	private Point titleSize(GC gc) {
		Point t = text.isEmpty() ? new Point(0, gc.getFontMetrics().getHeight()) : gc.textExtent(text);
		if(image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			t.x += b.width + (text.isEmpty() ? 0 : GAP);
			t.y = Math.max(t.y, b.height);
		}
		return t;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point t = titleSize(gc);
		gc.dispose();
		return new Point(wHint != SWT.DEFAULT ? wHint : t.x + 4 * GAP, hHint != SWT.DEFAULT ? hHint : t.y + 4);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		Point t = titleSize(gc);
		int x;
		if(alignment == SWT.CENTER) {
			x = (area.width - t.x) / 2;
		} else if(alignment == SWT.RIGHT) {
			x = area.width - t.x - GAP;
		} else {
			x = 0;
		}
		int mid = area.height / 2;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		if(x > GAP) {
			gc.drawLine(0, mid, x - GAP, mid);
		}
		if(x + t.x + GAP < area.width) {
			gc.drawLine(x + t.x + GAP, mid, area.width, mid);
		}
		int cx = x;
		if(image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, cx, mid - b.height / 2);
			cx += b.width + GAP;
		}
		gc.setForeground(getForeground());
		gc.drawText(text, cx, mid - gc.textExtent(text).y / 2, true);
	}
}
