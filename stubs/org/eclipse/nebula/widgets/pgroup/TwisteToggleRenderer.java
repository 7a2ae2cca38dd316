// Small working replacement for Nebula PGroup's TwisteToggleRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/** Paints the fold marker of a {@link PGroup}: a triangle pointing down when unfolded, right when folded. */
public class TwisteToggleRenderer {

	/** Width and height of the marker. */
	public int getSize() {
		return 9;
	}

	/** Paints the marker with its top-left corner at x, y. */
	public void paint(GC gc, int x, int y, boolean expanded, Color color) {
		int s = getSize();
		gc.setBackground(color);
		if(expanded) {
			gc.fillPolygon(new int[] { x, y + 2, x + s, y + 2, x + s / 2, y + s - 1 });
		} else {
			gc.fillPolygon(new int[] { x + 2, y, x + s - 1, y + s / 2, x + 2, y + s });
		}
	}
}
