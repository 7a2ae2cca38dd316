// Small working replacement for Greip's separator LineStyle: only the members this program calls.
package org.greip.separator;

import org.eclipse.swt.SWT;

/** How a {@link Separator} draws its line. */
public enum LineStyle {
	Solid(SWT.LINE_SOLID), Dot(SWT.LINE_DOT);

	final int swtStyle;

	LineStyle(int swtStyle) {
		this.swtStyle = swtStyle;
	}
}
