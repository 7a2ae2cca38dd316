package com.brametix.nebula.dialog;

/**
 * One option of {@link Dialog#choice(String, String, int, ChoiceItem[])}: a short instruction
 * shown as the button text and a longer explanation shown under it.
 */
public class ChoiceItem {

	private final String instruction;
	private final String text;

	public ChoiceItem(String instruction, String text) {
		this.instruction = instruction;
		this.text = text;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getText() {
		return text;
	}
}
