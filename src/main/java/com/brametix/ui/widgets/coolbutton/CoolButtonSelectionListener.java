package com.brametix.ui.widgets.coolbutton;

/**
 * Told when a {@link CoolButton} is pressed and when it is released over the button (a click).
 */
public interface CoolButtonSelectionListener {

	/** The mouse button went down on the button. */
	void selectionOnPress(CoolButtonSelectionEvent e);

	/** The mouse button came up over the button; a toggle button has already changed state. */
	void selectionOnRelease(CoolButtonSelectionEvent e);
}
