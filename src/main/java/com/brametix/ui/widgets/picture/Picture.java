package com.brametix.ui.widgets.picture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A picture tile: an image in a frame with rounded corners and an optional caption drawn over the
 * bottom of the image in the foreground colour. With a fixed picture size the image is scaled into
 * it; otherwise the tile takes the image's size. The image belongs to the caller.
 */
public class Picture extends Canvas {

	private final int pictureWidth;
	private final int pictureHeight;

	private Image image;
	private String text;
	private int borderWidth;
	private Color borderColor;
	private int cornerRadius;

	/** A tile as large as its image. */
	public Picture(Composite parent, int style) {
		this(parent, style, SWT.DEFAULT, SWT.DEFAULT);
	}

	/** A tile whose image is shown at width x height, inside the border. */
	public Picture(Composite parent, int style, int width, int height) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.pictureWidth = width;
		this.pictureHeight = height;
		addPaintListener(e -> paint(e.gc));
	}

	/** Shows the hand cursor while the mouse is over the tile, to say it can be clicked. */
	public void addCusorListener() {
		addListener(SWT.MouseEnter, e -> setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND)));
		addListener(SWT.MouseExit, e -> setCursor(null));
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		redraw();
	}

	/** The caption over the bottom of the image; null or empty for none. */
	public void setText(String text) {
		checkWidget();
		this.text = text;
		redraw();
	}

	public void setBorderWidth(int borderWidth) {
		checkWidget();
		this.borderWidth = Math.max(0, borderWidth);
		redraw();
	}

	public void setBorderColor(Color borderColor) {
		checkWidget();
		this.borderColor = borderColor;
		redraw();
	}

	public void setCornerRadius(int cornerRadius) {
		checkWidget();
		this.cornerRadius = Math.max(0, cornerRadius);
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int w = pictureWidth;
		int h = pictureHeight;
		if(w == SWT.DEFAULT || h == SWT.DEFAULT) {
			Rectangle b = (image != null && !image.isDisposed()) ? image.getBounds() : new Rectangle(0, 0, 16, 16);
			if(w == SWT.DEFAULT) w = b.width;
			if(h == SWT.DEFAULT) h = b.height;
		}
		w += 2 * borderWidth;
		h += 2 * borderWidth;
		return new Point(wHint != SWT.DEFAULT ? wHint : w, hHint != SWT.DEFAULT ? hHint : h);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		int inner = borderWidth;
		Rectangle target = new Rectangle(area.x + inner, area.y + inner, Math.max(0, area.width - 2 * inner), Math.max(0, area.height - 2 * inner));
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);

		Path clip = null;
		if(cornerRadius > 0 && target.width > 0 && target.height > 0) {
			clip = roundRect(target, cornerRadius);
			gc.setClipping(clip);
		}
		if(image != null && !image.isDisposed() && target.width > 0 && target.height > 0) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, 0, 0, b.width, b.height, target.x, target.y, target.width, target.height);
		}
		if(text != null && !text.isEmpty() && target.height > 0) {
			Point ts = gc.textExtent(text);
			int stripH = ts.y + 2;
			gc.setAlpha(170);
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(target.x, target.y + target.height - stripH, target.width, stripH);
			gc.setAlpha(255);
			gc.setForeground(getForeground());
			int x = target.x + Math.max(1, (target.width - ts.x) / 2);
			gc.drawText(text, x, target.y + target.height - stripH + 1, true);
		}
		if(clip != null) {
			gc.setClipping((Rectangle) null);
			clip.dispose();
		}
		if(borderWidth > 0) {
			gc.setLineWidth(borderWidth);
			gc.setForeground(borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
			int half = borderWidth / 2;
			gc.drawRoundRectangle(area.x + half, area.y + half, area.width - borderWidth, area.height - borderWidth, cornerRadius * 2, cornerRadius * 2);
		}
	}

	private Path roundRect(Rectangle r, int radius) {
		Path path = new Path(getDisplay());
		int d = radius * 2;
		path.addArc(r.x, r.y, d, d, 90, 90);
		path.addArc(r.x, r.y + r.height - d, d, d, 180, 90);
		path.addArc(r.x + r.width - d, r.y + r.height - d, d, d, 270, 90);
		path.addArc(r.x + r.width - d, r.y, d, d, 0, 90);
		path.close();
		return path;
	}
}
