package com.brametix.nebula.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * One row of a preference tab. The tab composite has a two-column grid; a widget fills one row
 * and edits the entry of the values map under its property key (if it has one).
 */
public abstract class PWWidget {

	protected final String label;
	protected final String propertyKey;

	protected PWWidget(String label, String propertyKey) {
		this.label = label == null ? "" : label;
		this.propertyKey = propertyKey;
	}

	/**
	 * Creates the controls in the two-column parent, showing the current value from
	 * {@code values} and writing every change back into it.
	 */
	public abstract void build(Composite parent, Map<String, Object> values);
}
