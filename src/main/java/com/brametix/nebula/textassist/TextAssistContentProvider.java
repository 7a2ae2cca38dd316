package com.brametix.nebula.textassist;

import java.util.List;

/**
 * Supplies the suggestions of a {@link TextAssist}: called with the current text after each edit,
 * it returns the entries to offer (an empty list hides the popup).
 */
public abstract class TextAssistContentProvider {

	/**
	 * @param entry the text typed so far
	 * @return the suggestions for it, never null
	 */
	public abstract List<String> getContent(String entry);
}
