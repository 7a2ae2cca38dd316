// Small working replacement for Nebula PGroup's FormGroupStrategy: only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Look of a {@link PGroup}: a title bar shaded a little off the group's background with the
 * fold marker, the image and the text, and a thin frame around the body.
 */
public class FormGroupStrategy {

	private static final int PAD = 3;

	private final PGroup group;

	public FormGroupStrategy(PGroup group) {
		this.group = group;
	}

	/** Height of the title bar. */
	public int getHeaderHeight() {
		GC gc = new GC(group);
		try {
			gc.setFont(group.getFont());
			int h = gc.getFontMetrics().getHeight();
			Image image = group.getImage();
			if(image != null && !image.isDisposed()) {
				h = Math.max(h, image.getBounds().height);
			}
			return h + 2 * PAD;
		} finally {
			gc.dispose();
		}
	}

	/** Width of the frame lines around the body. */
	public int getBorderWidth() {
		return 1;
	}

	/** Width the title bar needs for marker, image and text. */
	public int getTitleWidth() {
		GC gc = new GC(group);
		try {
			gc.setFont(group.getFont());
			int w = PAD + gc.textExtent(group.getText()).x + PAD;
			if(group.getToggleRenderer() != null) {
				w += group.getToggleRenderer().getSize() + PAD;
			}
			Image image = group.getImage();
			if(image != null && !image.isDisposed()) {
				w += image.getBounds().width + PAD;
			}
			return w;
		} finally {
			gc.dispose();
		}
	}

	/** Paints title bar and frame. */
	public void paint(GC gc) {
		Rectangle area = group.getBounds();
		int width = area.width;
		int height = area.height;
		int header = getHeaderHeight();
		boolean smooth = (group.getStyle() & SWT.SMOOTH) != 0;
		int arc = smooth ? 8 : 0;
		Color back = group.getBackground();
		Color shade = new Color(shift(back.getRGB(), -18));
		Color line = group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

		gc.setAntialias(SWT.ON);
		gc.setBackground(shade);
		gc.fillRoundRectangle(0, 0, width, group.isExpanded() ? header + arc : header, arc, arc);
		if(group.isExpanded()) {
			gc.setBackground(back);
			gc.fillRectangle(0, header, width, height - header);
			gc.setForeground(line);
			gc.drawRoundRectangle(0, 0, width - 1, height - 1, arc, arc);
			gc.drawLine(0, header, width - 1, header);
		} else {
			gc.setForeground(line);
			gc.drawRoundRectangle(0, 0, width - 1, header - 1, arc, arc);
		}

		int x = PAD + 2;
		TwisteToggleRenderer toggle = group.getToggleRenderer();
		if(toggle != null) {
			toggle.paint(gc, x, (header - toggle.getSize()) / 2, group.isExpanded(), group.getForeground());
			x += toggle.getSize() + PAD;
		}
		Image image = group.getImage();
		if(image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, (header - b.height) / 2);
			x += b.width + PAD;
		}
		gc.setFont(group.getFont());
		gc.setForeground(group.getForeground());
		Point ts = gc.textExtent(group.getText());
		gc.drawText(group.getText(), x, (header - ts.y) / 2, true);
	}

	private static RGB shift(RGB rgb, int delta) {
		int sign = (rgb.red + rgb.green + rgb.blue) / 3 < 60 ? -1 : 1;
		return new RGB(clamp(rgb.red + sign * delta), clamp(rgb.green + sign * delta), clamp(rgb.blue + sign * delta));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
