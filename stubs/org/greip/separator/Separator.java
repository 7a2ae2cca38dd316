// Small working replacement for Greip's Separator: only the members this program calls.
package org.greip.separator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A horizontal separator: an image and a text at the left, then a line (solid or dotted) to
 * the right edge, all inside margins of marginWidth x marginHeight.
 */
public class Separator extends Canvas {

	private static final int GAP = 5;

	private String text = "";
	private Image image;
	private LineStyle lineStyle = LineStyle.Solid;
	private int marginWidth;
	private int marginHeight;

	public Separator(Composite parent, int style) {
		super(parent, (style & ~(SWT.HORIZONTAL | SWT.VERTICAL)) | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		changed();
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		changed();
	}

	public void setLineStyle(LineStyle lineStyle) {
		checkWidget();
		this.lineStyle = lineStyle == null ? LineStyle.Solid : lineStyle;
		redraw();
	}

	public void setMarginWidth(int marginWidth) {
		checkWidget();
		this.marginWidth = Math.max(0, marginWidth);
		changed();
	}

	public void setMarginHeight(int marginHeight) {
		checkWidget();
		this.marginHeight = Math.max(0, marginHeight);
		changed();
	}

	private void changed() {
		requestLayout();
		redraw();
	}

	private Point titleSize(GC gc) {
		Point t = text.isEmpty() ? new Point(0, 0) : gc.textExtent(text);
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
		gc.setFont(getFont());
		Point t = titleSize(gc);
		gc.dispose();
		int width = t.x + 2 * marginWidth + 4 * GAP;
		int height = Math.max(t.y, 1) + 2 * marginHeight;
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		Point t = titleSize(gc);
		int x = marginWidth;
		int mid = area.height / 2;
		if(image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, mid - b.height / 2);
			x += b.width + GAP;
		}
		if(!text.isEmpty()) {
			gc.setForeground(getForeground());
			gc.drawText(text, x, mid - gc.textExtent(text).y / 2, true);
		}
		int lineStart = marginWidth + t.x + (t.x > 0 ? GAP : 0);
		int lineEnd = area.width - marginWidth;
		if(lineStart < lineEnd) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.setLineStyle(lineStyle.swtStyle);
			gc.drawLine(lineStart, mid, lineEnd, mid);
			gc.setLineStyle(SWT.LINE_SOLID);
		}
	}
}
