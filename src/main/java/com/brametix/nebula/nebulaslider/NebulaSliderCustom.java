package com.brametix.nebula.nebulaslider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A flat horizontal slider: a rounded bar, the part left of the knob in the selection colour, and
 * a round knob. Clicking or dragging on it moves the value and sends {@code SWT.Selection} for
 * each change the user makes; {@link #setValue(int)} sends nothing and is ignored while the user
 * drags, so a periodic update does not pull the knob away from the mouse.
 */
public class NebulaSliderCustom extends Canvas {

	private static final int BAR_HEIGHT = 6;
	private static final int KNOB_SIZE = 14;

	private final Color barColor;
	private final Color barSelectionColor;
	private final Color selectorColor;

	private int minimum = 0;
	private int maximum = 100;
	private int value = 0;
	private boolean dragging;

	public NebulaSliderCustom(Composite parent, int style, Color barColor, Color barSelectionColor, Color selectorColor) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.barColor = barColor;
		this.barSelectionColor = barSelectionColor;
		this.selectorColor = selectorColor;

		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> {
			if(e.button != 1) return;
			dragging = true;
			moveTo(e.x);
		});
		addListener(SWT.MouseMove, e -> {
			if(dragging) moveTo(e.x);
		});
		addListener(SWT.MouseUp, e -> {
			if(e.button != 1 || !dragging) return;
			moveTo(e.x);
			dragging = false;
		});
	}

	/** Sets the value from a mouse x position and tells the listeners when it changed. */
	private void moveTo(int x) {
		Rectangle area = getClientArea();
		int left = area.x + KNOB_SIZE / 2;
		int width = Math.max(1, area.width - KNOB_SIZE);
		double ratio = Math.max(0d, Math.min(1d, (x - left) / (double) width));
		int newValue = minimum + (int) Math.round(ratio * (maximum - minimum));
		if(newValue == value) return;
		value = newValue;
		redraw();
		Event e = new Event();
		e.x = x;
		notifyListeners(SWT.Selection, e);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		gc.setBackground(getBackground());
		gc.fillRectangle(area);

		int left = area.x + KNOB_SIZE / 2;
		int width = Math.max(1, area.width - KNOB_SIZE);
		int centerY = area.y + area.height / 2;
		int range = maximum - minimum;
		int knobX = left + (range <= 0 ? 0 : (int) Math.round((value - minimum) * (double) width / range));

		gc.setBackground(barColor);
		gc.fillRoundRectangle(left, centerY - BAR_HEIGHT / 2, width, BAR_HEIGHT, BAR_HEIGHT, BAR_HEIGHT);
		if(knobX > left){
			gc.setBackground(barSelectionColor);
			gc.fillRoundRectangle(left, centerY - BAR_HEIGHT / 2, knobX - left, BAR_HEIGHT, BAR_HEIGHT, BAR_HEIGHT);
		}
		gc.setBackground(selectorColor);
		gc.fillOval(knobX - KNOB_SIZE / 2, centerY - KNOB_SIZE / 2, KNOB_SIZE, KNOB_SIZE);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int w = wHint == SWT.DEFAULT ? 100 : wHint;
		int h = hHint == SWT.DEFAULT ? KNOB_SIZE + 6 : hHint;
		return new Point(w, h);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if(listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public int getValue() {
		checkWidget();
		return value;
	}

	/** Sets the value, kept within minimum..maximum; ignored while the user drags the knob. */
	public void setValue(int value) {
		checkWidget();
		if(dragging) return;
		int v = Math.max(minimum, Math.min(maximum, value));
		if(v != this.value){
			this.value = v;
			redraw();
		}
	}

	public void setMinimum(int minimum) {
		checkWidget();
		this.minimum = minimum;
		if(maximum < minimum) maximum = minimum;
		value = Math.max(minimum, Math.min(maximum, value));
		redraw();
	}

	public void setMaximum(int maximum) {
		checkWidget();
		this.maximum = maximum;
		if(minimum > maximum) minimum = maximum;
		value = Math.max(minimum, Math.min(maximum, value));
		redraw();
	}
}
