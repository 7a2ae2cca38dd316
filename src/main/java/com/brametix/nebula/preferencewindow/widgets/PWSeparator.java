/*
 * Adds a section break to a tab: an optional bold title row and then a separator line, each
 * spanning both grid columns, leaving the values map untouched.
 */
package com.brametix.nebula.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A section title in bold followed by a horizontal line across the tab. */
public class PWSeparator extends PWWidget {

	public PWSeparator(String title) {
		super(title, null);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		// An empty title, which is also what a null title becomes in the constructor, creates only
		// the line, so no blank title row takes space.
		if(!label.isEmpty()){
			Label title = new Label(parent, SWT.NONE);
			title.setText(label);
			title.setFont(JFaceResources.getBannerFont());
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).indent(0, 8).applyTo(title);
		}
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(line);
	}
}
