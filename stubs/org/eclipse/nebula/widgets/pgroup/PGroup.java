// Small working replacement for Nebula PGroup's PGroup: only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A group with a painted title bar (image and text) above its children. The strategy paints
 * the bar and gives its height; with a toggle renderer set, a click on the bar folds the group
 * to its bar and unfolds it again. The children are laid out by the group's own layout in the
 * area below the bar ({@link #getClientArea()}). SWT.SMOOTH rounds the corners.
 */
public class PGroup extends Canvas {

	private String text = "";
	private Image image;
	private FormGroupStrategy strategy;
	private TwisteToggleRenderer toggleRenderer;
	private boolean expanded = true;

	public PGroup(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		strategy = new FormGroupStrategy(this);
		addListener(SWT.Paint, e -> strategy.paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
		addListener(SWT.MouseUp, e -> {
			if(e.button == 1 && toggleRenderer != null && e.y < strategy.getHeaderHeight()) {
				toggle();
			}
		});
		addListener(SWT.MouseMove, e -> {
			boolean hand = toggleRenderer != null && e.y < strategy.getHeaderHeight();
			setCursor(hand ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
		});
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		changed();
	}

	public String getText() {
		return text;
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		changed();
	}

	public Image getImage() {
		return image;
	}

	/** The strategy that paints the title bar. */
	public void setStrategy(FormGroupStrategy strategy) {
		checkWidget();
		this.strategy = strategy;
		changed();
	}

	/** With a toggle renderer the group can be folded by a click on its title bar. */
	public void setToggleRenderer(TwisteToggleRenderer toggleRenderer) {
		checkWidget();
		this.toggleRenderer = toggleRenderer;
		changed();
	}

	TwisteToggleRenderer getToggleRenderer() {
		return toggleRenderer;
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void toggle() {
		expanded = !expanded;
		for(Control child : getChildren()) {
			child.setVisible(expanded);
		}
		changed();
	}

	private void changed() {
		redraw();
		requestLayout();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		changed();
	}

	/** The area below the title bar, where the children go. */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int header = strategy.getHeaderHeight();
		int border = strategy.getBorderWidth();
		return new Rectangle(area.x + border, area.y + header, Math.max(0, area.width - 2 * border),
				Math.max(0, area.height - header - border));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int header = strategy.getHeaderHeight();
		int border = strategy.getBorderWidth();
		int titleWidth = strategy.getTitleWidth();
		if(!expanded) {
			return new Point(wHint != SWT.DEFAULT ? wHint : titleWidth, header);
		}
		int w = wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2 * border);
		int h = hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - header - border);
		Point size = getLayout() != null ? super.computeSize(w, h, changed) : new Point(0, 0);
		int width = wHint != SWT.DEFAULT ? wHint : Math.max(size.x + 2 * border, titleWidth);
		int height = hHint != SWT.DEFAULT ? hHint : size.y + header + border;
		return new Point(width, height);
	}
}
