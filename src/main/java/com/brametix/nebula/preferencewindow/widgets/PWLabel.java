/*
 * Adds a wrapping line of text spanning both grid columns; it reads and writes nothing in the
 * values map, and its property key stays null.
 */
package com.brametix.nebula.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A line of text across the tab; it edits no value. */
public class PWLabel extends PWWidget {

	public PWLabel(String text) {
		super(text, null);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		Label lbl = new Label(parent, SWT.WRAP);
		lbl.setText(label);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).indent(8, 0).applyTo(lbl);
	}
}
