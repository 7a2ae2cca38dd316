package com.brametix.ui.widgets.coolbutton;

import java.util.EventObject;

/**
 * A press or release of a {@link CoolButton}.
 */
public class CoolButtonSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean selection;

	public CoolButtonSelectionEvent(CoolButton source, boolean selection) {
		super(source);
		this.selection = selection;
	}

	/** The button's selection when the event was sent (after the toggle, on release). */
	public boolean getSelection() {
		return selection;
	}
}
