// Small working replacement for Nebula Opal's SwitchButton: only the members this program calls.
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * An on/off switch painted with GC, followed by a label (setText). The switch shows the
 * "select" text with the knob at the right when on, the "unselect" text with the knob at the
 * left when off. A click or the space key flips it and sends SWT.Selection; setSelection sends
 * nothing.
 */
public class SwitchButton extends Canvas {

	private static final int GAP = 6;
	/**
	 * The on and off fills are fixed here, while Opal's SwitchButton lets callers set the selected
	 * and unselected colours.
	 */
	private static final Color ON = new Color(59, 125, 221);
	private static final Color OFF = new Color(190, 190, 190);

	private boolean selection;
	private String text = "";
	private String textForSelect = "On";
	private String textForUnselect = "Off";
	private int insideMarginX = 5;
	private int insideMarginY = 3;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if(e.button == 1 && isEnabled() && e.x >= 0 && e.y >= 0 && e.x < getSize().x && e.y < getSize().y) {
				toggle();
			}
		});
		addListener(SWT.MouseDown, e -> setFocus());
		addListener(SWT.KeyDown, e -> {
			if(e.character == ' ' && isEnabled()) {
				toggle();
			}
		});
		addListener(SWT.Traverse, e -> {
			if(e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				e.doit = true;
			}
		});
		addListener(SWT.FocusIn, e -> redraw());
		addListener(SWT.FocusOut, e -> redraw());
	}

	private void toggle() {
		selection = !selection;
		redraw();
		notifyListeners(SWT.Selection, new Event());
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if(listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	public void setSelection(boolean selection) {
		checkWidget();
		this.selection = selection;
		redraw();
	}

	/** The label after the switch. */
	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		changed();
	}

	/** Text inside the switch when on. */
	public void setTextForSelect(String text) {
		checkWidget();
		this.textForSelect = text == null ? "" : text;
		changed();
	}

	/** Text inside the switch when off. */
	public void setTextForUnselect(String text) {
		checkWidget();
		this.textForUnselect = text == null ? "" : text;
		changed();
	}

	/** Space between the inside text and the switch's edge, horizontally and vertically. */
	public void setInsideMargin(int x, int y) {
		checkWidget();
		insideMarginX = Math.max(0, x);
		insideMarginY = Math.max(0, y);
		changed();
	}

	@Override
	public void setFont(org.eclipse.swt.graphics.Font font) {
		super.setFont(font);
		changed();
	}

	private void changed() {
		requestLayout();
		redraw();
	}

	/** Size of the switch part alone. */
	private Point switchSize(GC gc) {
		Point a = gc.textExtent(textForSelect);
		Point b = gc.textExtent(textForUnselect);
		int h = Math.max(a.y, b.y) + 2 * insideMarginY;
		return new Point(Math.max(a.x, b.x) + 2 * insideMarginX + h, h);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		gc.setFont(getFont());
		Point s = switchSize(gc);
		Point t = text.isEmpty() ? new Point(0, 0) : gc.textExtent(text);
		gc.dispose();
		int width = s.x + (text.isEmpty() ? 0 : GAP + t.x) + 2;
		int height = Math.max(s.y, t.y) + 2;
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setFont(getFont());
		Point s = switchSize(gc);
		int top = Math.max(0, (getSize().y - s.y) / 2);
		int x = 1;
		int arc = s.y;
		boolean enabled = isEnabled();

		gc.setBackground(selection && enabled ? ON : OFF);
		gc.fillRoundRectangle(x, top, s.x, s.y, arc, arc);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRoundRectangle(x, top, s.x, s.y, arc, arc);

		int knob = s.y - 4;
		int knobX = selection ? x + s.x - knob - 2 : x + 2;
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(knobX, top + 2, knob, knob);
		gc.drawOval(knobX, top + 2, knob, knob);

		String inside = selection ? textForSelect : textForUnselect;
		Point is = gc.textExtent(inside);
		int free = s.x - s.y;
		int tx = selection ? x + (free - is.x) / 2 + 2 : x + s.y + (free - is.x) / 2 - 2;
		gc.setForeground(getDisplay().getSystemColor(selection && enabled ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
		gc.drawText(inside, tx, top + (s.y - is.y) / 2, true);

		if(!text.isEmpty()) {
			Point t = gc.textExtent(text);
			gc.setForeground(enabled ? getForeground() : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawText(text, x + s.x + GAP, (getSize().y - t.y) / 2, true);
		}
		if(isFocusControl()) {
			gc.setForeground(getForeground());
			gc.drawFocus(0, Math.max(0, top - 1), s.x + 3, s.y + 2);
		}
	}
}
