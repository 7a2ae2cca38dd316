/*
 * Adds a label and a bordered number field bound to an Integer entry of the values map; the entry
 * is written once on build and again on every modification.
 */
package com.brametix.nebula.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/** A label and a number field limited to min..max; the value is an Integer. */
public class PWSpinner extends PWWidget {

	private final int min;
	private final int max;

	public PWSpinner(String label, String propertyKey, int min, int max) {
		super(label, propertyKey);
		this.min = min;
		this.max = max;
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(8, 0).applyTo(lbl);

		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// setValues sets minimum and maximum in one call and starts the selection at min, keeping
		// the field's current digits and increments.
		spinner.setValues(min, min, max, spinner.getDigits(), spinner.getIncrement(), spinner.getPageIncrement());
		Object current = values.get(propertyKey);
		// Any Number is truncated by intValue, so 7.9 becomes 7, and a non-number or missing entry
		// falls back to min; the clamp below then turns 150 into 100 when max is 100.
		int value = current instanceof Number ? ((Number) current).intValue() : min;
		spinner.setSelection(Math.max(min, Math.min(max, value)));
		// The stored value is an Integer even when the map held none before.
		values.put(propertyKey, Integer.valueOf(spinner.getSelection()));
		spinner.addListener(SWT.Modify, e -> values.put(propertyKey, Integer.valueOf(spinner.getSelection())));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(80, SWT.DEFAULT).applyTo(spinner);
	}
}
