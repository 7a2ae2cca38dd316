// Small working replacement for Nebula Opal's SWTGraphicUtil: only the members this program calls.
package org.eclipse.nebula.widgets.opal.commons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/** Graphic helpers. */
public final class SWTGraphicUtil {

	private static final Map<RGB, Color> COLORS = new HashMap<>();

	private SWTGraphicUtil() {
	}

	/** A shared colour for r, g, b (values clamped to 0..255); callers must not dispose it. */
	public static synchronized Color getColorSafely(int r, int g, int b) {
		RGB rgb = new RGB(clamp(r), clamp(g), clamp(b));
		return COLORS.computeIfAbsent(rgb, Color::new);
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
