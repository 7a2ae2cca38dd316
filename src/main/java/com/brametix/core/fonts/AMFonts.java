package com.brametix.core.fonts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The program's fonts. The <code>get...</code> fonts are shared, made once per display and
 * disposed with it (never dispose them); the <code>makeBoldFont</code> fonts are new and belong to
 * the caller.
 */
public final class AMFonts {

	private static final String DEFAULT_BOLD = "default.bold";
	private static final String SMALL_BOLD = "small.bold";

	private static final Map<String, Font> fonts = new HashMap<>();

	private AMFonts() {
	}

	/** The system font in bold. */
	public static Font getDefaultBoldFont() {
		return shared(DEFAULT_BOLD, null, 0, SWT.BOLD);
	}

	/** The system font one point smaller (at least 7 points), bold; used for group titles. */
	public static Font getSmallBoldFont() {
		return shared(SMALL_BOLD, null, -1, SWT.BOLD);
	}

	/** The shared font of a type. */
	public static Font getFont(AMFontType type) {
		return shared("type." + type.name(), type.getFamily(), type.getHeightDelta(), type.getStyle());
	}

	/** A new bold copy of the composite's font; the caller disposes it. */
	public static Font makeBoldFont(Composite composite) {
		return new Font(composite.getDisplay(), withStyle(composite.getFont().getFontData(), SWT.BOLD));
	}

	/** A new bold copy of a font; the caller disposes it. */
	public static Font makeBoldFont(Font font) {
		return new Font(font.getDevice(), withStyle(font.getFontData(), SWT.BOLD));
	}

	private static FontData[] withStyle(FontData[] data, int style) {
		for(FontData fd : data) {
			fd.setStyle(fd.getStyle() | style);
		}
		return data;
	}

	private static synchronized Font shared(String key, String family, int heightDelta, int style) {
		Font font = fonts.get(key);
		if(font != null && !font.isDisposed()) {
			return font;
		}
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		FontData[] data = display.getSystemFont().getFontData();
		for(FontData fd : data) {
			if(family != null) {
				fd.setName(family);
			}
			fd.setHeight(Math.max(7, fd.getHeight() + heightDelta));
			fd.setStyle(style);
		}
		if(fonts.isEmpty()) {
			display.disposeExec(AMFonts::disposeAll);
		}
		font = new Font(display, data);
		fonts.put(key, font);
		return font;
	}

	private static synchronized void disposeAll() {
		for(Font font : fonts.values()) {
			if(!font.isDisposed()) {
				font.dispose();
			}
		}
		fonts.clear();
	}
}
