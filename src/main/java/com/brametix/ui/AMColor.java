package com.brametix.ui;

import java.util.HashMap;
import java.util.Map;

import com.brametix.ui.theme.ThemeUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's colours. Colours are device independent (SWT 3.115+), so they need no display and
 * are never disposed; {@link #getColor(int, int, int)} gives one shared instance per RGB.
 */
public final class AMColor {

	public static final Color COLOR_BLACK = new Color(0, 0, 0);
	public static final Color COLOR_WHITE = new Color(255, 255, 255);
	public static final Color COLOR_RED = new Color(255, 0, 0);
	public static final Color COLOR_GREEN = new Color(0, 255, 0);
	public static final Color COLOR_BLUE = new Color(0, 0, 255);
	public static final Color COLOR_DARK_GRAY = new Color(128, 128, 128);
	public static final Color COLOR_DARK_CYAN = new Color(0, 128, 128);
	public static final Color COLOR_DARK_MAGENTA = new Color(128, 0, 128);
	/** Title text of the selected tab of a part's tab folder. */
	public static final Color PART_TITLE_FOREGROUND = new Color(0, 84, 147);

	/** Background and text of controls in the dark theme. */
	static final Color DARK_BACKGROUND = new Color(43, 43, 43);
	static final Color DARK_FOREGROUND = new Color(221, 221, 221);

	private static final Map<RGB, Color> colors = new HashMap<>();

	private AMColor() {
	}

	/** The shared colour of an RGB value (each 0–255). */
	public static synchronized Color getColor(int red, int green, int blue) {
		return colors.computeIfAbsent(new RGB(red, green, blue), Color::new);
	}

	/** In the dark theme, gives the control dark background and light text; else leaves it. */
	public static void applyThemeColor(Control control) {
		if(control == null || control.isDisposed() || !ThemeUtil.isDarkTheme()) {
			return;
		}
		control.setBackground(DARK_BACKGROUND);
		control.setForeground(DARK_FOREGROUND);
	}

	/**
	 * In the dark theme, colours a window's whole shell with everything in it; else leaves it.
	 * Call it once the contents exist (e.g. at the end of createButtonsForButtonBar).
	 */
	public static void applyThemeColor(Window window) {
		if(window == null) {
			return;
		}
		Shell shell = window.getShell();
		if(shell == null || !ThemeUtil.isDarkTheme()) {
			return;
		}
		applyTree(shell);
	}

	private static void applyTree(Control control) {
		applyThemeColor(control);
		if(control instanceof Composite) {
			for(Control child : ((Composite) control).getChildren()) {
				applyTree(child);
			}
		}
	}
}
