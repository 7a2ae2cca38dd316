/*
 * Shows one Boolean entry of the values map as a check box spanning both grid columns, and writes
 * the box state back into the map once on build and again on each toggle.
 */
package com.brametix.nebula.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box across the tab; the value is a Boolean. */
public class PWCheckbox extends PWWidget {

	public PWCheckbox(String label, String propertyKey) {
		super(label, propertyKey);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(label);
		Object current = values.get(propertyKey);
		// Only a Boolean true checks the box; a missing key, null or the String "true" all show it
		// unchecked.
		check.setSelection(current instanceof Boolean && (Boolean) current);
		values.put(propertyKey, Boolean.valueOf(check.getSelection()));
		check.addListener(SWT.Selection, e -> values.put(propertyKey, Boolean.valueOf(check.getSelection())));
		GridDataFactory.fillDefaults().span(2, 1).indent(8, 0).applyTo(check);
	}
}
