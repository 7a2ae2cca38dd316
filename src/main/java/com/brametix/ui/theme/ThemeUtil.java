package com.brametix.ui.theme;

import org.eclipse.swt.widgets.Display;

/**
 * Which colour theme the program shows: dark when the desktop uses a dark theme. The system
 * property <code>brametix.theme</code> ("dark" or "light") overrides the desktop.
 */
public final class ThemeUtil {

	public static final String THEME_PROPERTY = "brametix.theme";

	private ThemeUtil() {
	}

	public static boolean isDarkTheme() {
		String theme = System.getProperty(THEME_PROPERTY);
		if(theme != null && !theme.isBlank()) {
			return "dark".equalsIgnoreCase(theme.trim());
		}
		try {
			return Display.isSystemDarkTheme();
		} catch (RuntimeException | LinkageError e) {
			// No native SWT (headless): light theme.
			return false;
		}
	}
}
