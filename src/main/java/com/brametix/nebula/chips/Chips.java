package com.brametix.nebula.chips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A rounded "chip" drawn on a canvas: an optional image and a text on a coloured pill.
 * <ul>
 * <li>{@code SWT.NONE}: a plain label chip, it takes no clicks.</li>
 * <li>{@code SWT.PUSH}: a button. It looks pushed while the mouse is held, and stays drawn in the
 * pushed colours while {@link #setSelection(boolean)} is true (a marked chip).</li>
 * <li>{@code SWT.CHECK}: a toggle. Each click flips the selection before the listeners run.</li>
 * </ul>
 * A click on a PUSH or CHECK chip sends {@code SWT.Selection} with the chip as the event widget,
 * so both {@link #addSelectionListener(SelectionListener)} and {@code addListener(SWT.Selection, ..)}
 * receive it.
 */
public class Chips extends Canvas {

	private static final int H_PAD = 10;
	private static final int V_PAD = 4;
	private static final int GAP = 5;

	private final boolean isPush;
	private final boolean isCheck;

	private String text = "";
	private Image image;
	private Image pushImage;

	private Color chipsBackground;
	private Color hoverBackground;
	private Color pushedStateBackground;
	private Color pushedStateForeground;
	private Color borderColor;

	private boolean selection;
	private boolean hover;
	private boolean pressed;

	public Chips(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		isPush = (style & SWT.PUSH) != 0;
		isCheck = !isPush && (style & SWT.CHECK) != 0;

		addListener(SWT.Paint, e -> paint(e.gc));
		if(isPush || isCheck){
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			addListener(SWT.MouseEnter, e -> {
				hover = true;
				redraw();
			});
			addListener(SWT.MouseExit, e -> {
				hover = false;
				pressed = false;
				redraw();
			});
			addListener(SWT.MouseDown, e -> {
				if(e.button == 1 && isEnabled()){
					pressed = true;
					redraw();
				}
			});
			addListener(SWT.MouseUp, this::onMouseUp);
		}
	}

	private void onMouseUp(Event e) {
		if(e.button != 1 || !pressed) return;
		pressed = false;
		Rectangle area = getClientArea();
		if(!isEnabled() || !area.contains(e.x, e.y)){
			redraw();
			return;
		}
		if(isCheck){
			selection = !selection;
		}
		redraw();
		Event sel = new Event();
		sel.x = e.x;
		sel.y = e.y;
		sel.stateMask = e.stateMask;
		notifyListeners(SWT.Selection, sel);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		if(area.width <= 2 || area.height <= 2) return;

		boolean pushedLook = (isPush && (pressed || selection)) || (isCheck && selection);
		Color fill = chipsBackground();
		Color fore = getForeground();
		if(pushedLook){
			fill = pushedStateBackground != null ? pushedStateBackground : darker(chipsBackground());
			if(pushedStateForeground != null) fore = pushedStateForeground;
		} else if(hover && isEnabled() && hoverBackground != null){
			fill = hoverBackground;
		}

		int arc = area.height - 1;
		gc.setBackground(fill);
		gc.fillRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, arc, arc);
		if(borderColor != null){
			gc.setForeground(borderColor);
			gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, arc, arc);
		}
		if(isPush && selection && !pressed){
			// A marked push chip gets an inner ring, so it stands out even when the pushed
			// colours equal the normal ones.
			gc.setForeground(fore);
			gc.setLineWidth(2);
			gc.drawRoundRectangle(area.x + 1, area.y + 1, area.width - 3, area.height - 3, arc - 2, arc - 2);
			gc.setLineWidth(1);
		}

		Point content = contentSize(gc);
		int x = area.x + Math.max(H_PAD, (area.width - content.x) / 2);
		int centerY = area.y + area.height / 2;

		if(isCheck && selection){
			// Check mark in front of the content.
			int h = gc.getFontMetrics().getHeight();
			int cy = centerY;
			gc.setForeground(fore);
			gc.setLineWidth(2);
			gc.drawPolyline(new int[] {x, cy, x + h / 4, cy + h / 4, x + h / 2 + 2, cy - h / 4});
			gc.setLineWidth(1);
			x += h / 2 + 2 + GAP;
		}

		Image img = (pushedLook && pushImage != null) ? pushImage : image;
		if(img != null && !img.isDisposed()){
			Rectangle ib = img.getBounds();
			if(isEnabled()){
				gc.drawImage(img, x, centerY - ib.height / 2);
			} else {
				gc.setAlpha(110);
				gc.drawImage(img, x, centerY - ib.height / 2);
				gc.setAlpha(255);
			}
			x += ib.width + (text.isEmpty() ? 0 : GAP);
		}
		if(!text.isEmpty()){
			gc.setFont(getFont());
			gc.setForeground(isEnabled() ? fore : getDisplay().getSystemColor(SWT.COLOR_GRAY));
			Point te = gc.textExtent(text, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC);
			gc.drawText(text, x, centerY - te.y / 2, SWT.DRAW_TRANSPARENT);
		}
	}

	/** Width and height of check mark, image and text side by side, without padding. */
	private Point contentSize(GC gc) {
		gc.setFont(getFont());
		int fontH = gc.getFontMetrics().getHeight();
		int w = 0;
		int h = fontH;
		if(isCheck && selection){
			w += fontH / 2 + 2 + GAP;
		}
		Image img = image != null ? image : pushImage;
		if(img != null && !img.isDisposed()){
			Rectangle ib = img.getBounds();
			w += ib.width;
			h = Math.max(h, ib.height);
			if(!text.isEmpty()) w += GAP;
		}
		if(!text.isEmpty()){
			Point te = gc.textExtent(text);
			w += te.x;
			h = Math.max(h, te.y);
		}
		return new Point(w, h);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(this);
		Point content;
		try {
			content = contentSize(gc);
			if(isCheck && !selection){
				// Keep room for the check mark so the chip does not jump when toggled.
				content.x += gc.getFontMetrics().getHeight() / 2 + 2 + GAP;
			}
		} finally {
			gc.dispose();
		}
		int w = content.x + 2 * H_PAD;
		int h = content.y + 2 * V_PAD;
		if(wHint != SWT.DEFAULT) w = wHint;
		if(hHint != SWT.DEFAULT) h = hHint;
		return new Point(w, h);
	}

	private Color chipsBackground() {
		return chipsBackground != null ? chipsBackground : getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	}

	private Color darker(Color c) {
		// Derived colours are device-independent RGB values; SWT Colors need no disposal since 3.124.
		return new Color(Math.max(0, c.getRed() - 30), Math.max(0, c.getGreen() - 30), Math.max(0, c.getBlue() - 30));
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if(listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public String getText() {
		checkWidget();
		return text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		redraw();
	}

	/** Image shown instead of the normal one while the chip is pushed or selected. */
	public void setPushImage(Image pushImage) {
		checkWidget();
		this.pushImage = pushImage;
		redraw();
	}

	/** Fill colour of the pill; {@link #setBackground(Color)} is the area around it. */
	public void setChipsBackground(Color color) {
		checkWidget();
		this.chipsBackground = color;
		redraw();
	}

	public void setHoverBackground(Color color) {
		checkWidget();
		this.hoverBackground = color;
		redraw();
	}

	public void setPushedStateBackground(Color color) {
		checkWidget();
		this.pushedStateBackground = color;
		redraw();
	}

	public void setPushedStateForeground(Color color) {
		checkWidget();
		this.pushedStateForeground = color;
		redraw();
	}

	public void setBorderColor(Color color) {
		checkWidget();
		this.borderColor = color;
		redraw();
	}

	/** Toggle state of a CHECK chip, or the mark of a PUSH chip. */
	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	public void setSelection(boolean selection) {
		checkWidget();
		this.selection = selection;
		redraw();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(!enabled){
			hover = false;
			pressed = false;
		}
		redraw();
	}
}
