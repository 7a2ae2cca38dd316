package com.brametix.core.fonts;

import org.eclipse.swt.SWT;

/**
 * The shared fonts that {@link AMFonts#getFont(AMFontType)} gives: a font family (a fontconfig
 * alias on Linux), a height relative to the system font and a style.
 */
public enum AMFontType {
	/** Serif face at the system font's height, for gallery item captions. */
	Serif("Serif", 0, SWT.NORMAL),
	;

	private final String family;
	private final int heightDelta;
	private final int style;

	AMFontType(String family, int heightDelta, int style) {
		this.family = family;
		this.heightDelta = heightDelta;
		this.style = style;
	}

	public String getFamily() {
		return family;
	}

	/** Points added to the system font's height. */
	public int getHeightDelta() {
		return heightDelta;
	}

	/** SWT.NORMAL, SWT.BOLD and/or SWT.ITALIC. */
	public int getStyle() {
		return style;
	}
}
