package com.brametix.ui.widgets.coolbutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A button drawn only with images: one each for normal, mouse-over and pressed. Made with a second
 * set of three images it is a toggle button: a click flips its selection, and the selected state
 * shows the second set. Listeners hear the press and the release over the button.
 */
public class CoolButton extends Canvas {

	private static final int NORMAL = 0;
	private static final int HOVER = 1;
	private static final int PRESSED = 2;

	private final Image[] images;
	private final Image[] selectedImages;
	private final List<CoolButtonSelectionListener> listeners = new ArrayList<>();

	private boolean selection;
	private boolean hover;
	private boolean pressed;

	/** A push button. */
	public CoolButton(Composite parent, Image normal, Image hover, Image pressed) {
		this(parent, new Image[] { normal, hover, pressed }, null);
	}

	/** A toggle button; the selected* images show while it is selected. */
	public CoolButton(Composite parent, Image normal, Image hover, Image pressed, Image selectedNormal, Image selectedHover, Image selectedPressed) {
		this(parent, new Image[] { normal, hover, pressed }, new Image[] { selectedNormal, selectedHover, selectedPressed });
	}

	private CoolButton(Composite parent, Image[] images, Image[] selectedImages) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.images = images;
		this.selectedImages = selectedImages;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseEnter, e -> setHover(true));
		addListener(SWT.MouseExit, e -> {
			pressed = false;
			setHover(false);
		});
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseUp, this::mouseUp);
	}

	private boolean isToggle() {
		return selectedImages != null;
	}

	public void addSelectionListener(CoolButtonSelectionListener listener) {
		if(listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** The selected state of a toggle button; always false for a push button. */
	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	/** Sets the state of a toggle button (no event); ignored by a push button. */
	public void setSelection(boolean selection) {
		checkWidget();
		if(isToggle() && this.selection != selection) {
			this.selection = selection;
			redraw();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int w = 0;
		int h = 0;
		for(Image[] set : new Image[][] { images, selectedImages }) {
			if(set == null) continue;
			for(Image image : set) {
				if(image != null && !image.isDisposed()) {
					Rectangle b = image.getBounds();
					w = Math.max(w, b.width);
					h = Math.max(h, b.height);
				}
			}
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : w, hHint != SWT.DEFAULT ? hHint : h);
	}

	private void setHover(boolean hover) {
		this.hover = hover;
		redraw();
	}

	private void mouseDown(Event e) {
		if(e.button != 1) {
			return;
		}
		pressed = true;
		redraw();
		fire(true);
	}

	private void mouseUp(Event e) {
		if(e.button != 1 || !pressed) {
			return;
		}
		pressed = false;
		Rectangle area = getClientArea();
		if(area.contains(e.x, e.y)) {
			if(isToggle()) {
				selection = !selection;
			}
			redraw();
			fire(false);
		} else {
			redraw();
		}
	}

	private void fire(boolean press) {
		CoolButtonSelectionEvent event = new CoolButtonSelectionEvent(this, selection);
		for(CoolButtonSelectionListener l : new ArrayList<>(listeners)) {
			if(press) {
				l.selectionOnPress(event);
			} else {
				l.selectionOnRelease(event);
			}
		}
	}

	/** The image of the current state; a missing mouse-over or pressed image falls back to normal. */
	Image currentImage() {
		Image[] set = (selection && selectedImages != null) ? selectedImages : images;
		int state = pressed ? PRESSED : hover ? HOVER : NORMAL;
		Image image = set[state];
		return (image == null || image.isDisposed()) ? set[NORMAL] : image;
	}

	private void paint(GC gc) {
		Image image = currentImage();
		if(image == null || image.isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		Rectangle b = image.getBounds();
		gc.drawImage(image, area.x + (area.width - b.width) / 2, area.y + (area.height - b.height) / 2);
	}
}
