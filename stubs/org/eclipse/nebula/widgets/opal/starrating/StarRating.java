// Small working replacement for Nebula Opal's StarRating: only the members this program calls.
package org.eclipse.nebula.widgets.opal.starrating;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of stars painted with GC. A click on star n (1-based) sets the rating to n and sends
 * SWT.Selection; the stars under the mouse are previewed while hovering.
 */
public class StarRating extends Canvas {

	/** Size of the stars. */
	public enum SIZE {
		SMALL(16), BIG(32);

		private final int pixels;

		SIZE(int pixels) {
			this.pixels = pixels;
		}
	}

	private static final int GAP = 2;
	private static final Color FILL = new Color(255, 200, 0);
	private static final Color OUTLINE = new Color(170, 120, 0);
	private static final Color EMPTY = new Color(200, 200, 200);
	private static final Color EMPTY_OUTLINE = new Color(140, 140, 140);

	private int maxNumberOfStars = 5;
	private int currentNumberOfStars;
	private int hover = -1;
	private SIZE size = SIZE.SMALL;

	public StarRating(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseMove, e -> setHover(starAt(e.x, e.y)));
		addListener(SWT.MouseExit, e -> setHover(-1));
		addListener(SWT.MouseUp, e -> {
			int star = starAt(e.x, e.y);
			if(e.button == 1 && star > 0 && isEnabled()) {
				currentNumberOfStars = star;
				redraw();
				notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if(listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public int getCurrentNumberOfStars() {
		checkWidget();
		return currentNumberOfStars;
	}

	public void setCurrentNumberOfStars(int stars) {
		checkWidget();
		currentNumberOfStars = Math.max(0, Math.min(stars, maxNumberOfStars));
		redraw();
	}

	public void setMaxNumberOfStars(int max) {
		checkWidget();
		maxNumberOfStars = Math.max(1, max);
		currentNumberOfStars = Math.min(currentNumberOfStars, maxNumberOfStars);
		requestLayout();
		redraw();
	}

	public void setSizeOfStars(SIZE size) {
		checkWidget();
		this.size = size == null ? SIZE.SMALL : size;
		requestLayout();
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int px = size.pixels;
		int width = wHint != SWT.DEFAULT ? wHint : maxNumberOfStars * (px + GAP) + GAP;
		int height = hHint != SWT.DEFAULT ? hHint : px + 2 * GAP;
		return new Point(width, height);
	}

	private void setHover(int star) {
		if(hover != star) {
			hover = star;
			redraw();
		}
	}

	/** 1-based star under the point, or -1. */
	private int starAt(int x, int y) {
		int px = size.pixels;
		if(y < 0 || y > getSize().y || x < GAP) {
			return -1;
		}
		int star = (x - GAP) / (px + GAP) + 1;
		return star <= maxNumberOfStars ? star : -1;
	}

	/**
	 * The stars are drawn here as polygons filled with fixed colours, while Opal's StarRating
	 * paints each star from images.
	 */
	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		int px = size.pixels;
		int shown = hover > 0 && isEnabled() ? hover : currentNumberOfStars;
		int top = (getSize().y - px) / 2;
		for(int i = 0; i < maxNumberOfStars; i++) {
			int[] star = star(GAP + i * (px + GAP), top, px);
			boolean full = i < shown;
			gc.setBackground(full ? FILL : EMPTY);
			gc.fillPolygon(star);
			gc.setForeground(full ? OUTLINE : EMPTY_OUTLINE);
			gc.drawPolygon(star);
		}
	}

	/** Five-pointed star polygon in the square x, y, px. */
	private static int[] star(int x, int y, int px) {
		int[] points = new int[20];
		double cx = x + px / 2.0;
		double cy = y + px / 2.0 + px * 0.05;
		double outer = px / 2.0 - 0.5;
		double inner = outer * 0.45;
		for(int i = 0; i < 10; i++) {
			double r = i % 2 == 0 ? outer : inner;
			double angle = -Math.PI / 2 + i * Math.PI / 5;
			points[2 * i] = (int) Math.round(cx + r * Math.cos(angle));
			points[2 * i + 1] = (int) Math.round(cy + r * Math.sin(angle));
		}
		return points;
	}
}
