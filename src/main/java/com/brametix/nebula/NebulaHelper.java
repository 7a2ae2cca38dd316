package com.brametix.nebula;

import com.brametix.nebula.chips.Chips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Factory for the chips the parts put in their headers: label chips, push-button chips and
 * toggle (check) chips, each in one colour with white text.
 */
public class NebulaHelper {

	private static final Color WHITE = new Color(255, 255, 255);
	private static final Color SYNC_OFF = new Color(90, 90, 90);
	private static final Color SYNC_ON = new Color(46, 139, 87);

	private NebulaHelper() {
	}

	/**
	 * A chip that only shows a text (and image) on the given colour; it takes no clicks.
	 */
	public static Chips createLabelChips(Composite parent, String text, Image image, Color color) {
		Chips chip = new Chips(parent, SWT.NONE);
		chip.setChipsBackground(color);
		chip.setForeground(WHITE);
		setContent(chip, text, image);
		return chip;
	}

	/**
	 * A push-button chip in the given colour; pressing darkens it while the mouse is held.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, Color color) {
		Chips chip = new Chips(parent, SWT.PUSH);
		if(color != null){
			chip.setChipsBackground(color);
			chip.setHoverBackground(shade(color, 20));
			chip.setPushedStateBackground(shade(color, -30));
			chip.setForeground(WHITE);
			chip.setPushedStateForeground(WHITE);
		}
		setContent(chip, text, image);
		return chip;
	}

	/**
	 * A push-button chip whose colour is an SWT system colour constant ({@code SWT.COLOR_*});
	 * a negative value keeps the chip's default colours.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, int systemColor) {
		Color color = systemColor < 0 ? null : parent.getDisplay().getSystemColor(systemColor);
		return createGeneralBtnChips(parent, text, image, color);
	}

	/**
	 * A toggle chip: grey while off, the given colour while on; {@link Chips#getSelection()}
	 * tells the state.
	 */
	public static Chips createCheckChips(Composite parent, String text, Image image, Color color) {
		Chips chip = new Chips(parent, SWT.CHECK);
		chip.setChipsBackground(SYNC_OFF);
		chip.setHoverBackground(shade(SYNC_OFF, 20));
		chip.setPushedStateBackground(color != null ? color : SYNC_ON);
		chip.setForeground(WHITE);
		chip.setPushedStateForeground(WHITE);
		setContent(chip, text, image);
		return chip;
	}

	/**
	 * A toggle chip for the sync-state filters: usually an image only, green while on.
	 */
	public static Chips createSyncCheckChips(Composite parent, String text, Image image) {
		return createCheckChips(parent, text, image, SYNC_ON);
	}

	private static void setContent(Chips chip, String text, Image image) {
		chip.setText(text == null ? "" : text);
		if(image != null){
			chip.setImage(image);
			chip.setPushImage(image);
		}
	}

	/** The colour made lighter (positive delta) or darker (negative delta). */
	private static Color shade(Color c, int delta) {
		return new Color(clamp(c.getRed() + delta), clamp(c.getGreen() + delta), clamp(c.getBlue() + delta));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
