/*
 * Small working replacement for the result of a web translation service: only the members this
 * program calls (see GoogleTranslator). It maps each source text to its translation.
 */
package com.brametix.core.trans;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransResult {

	private final Map<String, String> trans = new LinkedHashMap<>();

	public TransResult() {
	}

	/** Records the translation of one source text. */
	public void put(String source, String translated) {
		trans.put(source, translated);
	}

	/** The translation of a source text of the request; "" when it was not part of it. */
	public String getTrans(String source) {
		String t = source == null ? null : trans.get(source);
		return t == null ? "" : t;
	}

	/** Takes over the other result's translations. */
	public void addTransResult(TransResult other) {
		if(other != null) trans.putAll(other.trans);
	}

	/** True when nothing was translated. */
	public boolean isEmpty() {
		return trans.isEmpty();
	}
}
