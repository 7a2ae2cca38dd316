/*
 * Small working replacement for the result of a web translation service: only the members this
 * program calls (see GoogleTranslator). It maps each source text to its translation; the older
 * callers also use it as the request (texts and languages) and read it back the same way.
 */
package com.brametix.core.trans;

import com.brametix.model.type.TransLangType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransResult {

	private final Map<String, String> trans = new LinkedHashMap<>();
	private final List<String> texts = new ArrayList<>();
	private String fromLang = "auto";
	private String toLang = "ko";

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

	/** Same as getTrans (older name). */
	public String getTranslatedText(String source) {
		return getTrans(source);
	}

	/** Takes over the other result's translations. */
	public void addTransResult(TransResult other) {
		if(other != null) trans.putAll(other.trans);
	}

	/** True when nothing was translated. */
	public boolean isEmpty() {
		return trans.isEmpty();
	}

	/** Adds a text to translate (request form). */
	public void addText(String text) {
		if(text != null && !texts.contains(text)) texts.add(text);
	}

	public List<String> getTexts() {
		return new ArrayList<>(texts);
	}

	public void setFromLang(TransLangType lang) {
		fromLang = code(lang);
	}

	public void setToLang(TransLangType lang) {
		toLang = code(lang);
	}

	public String getFromLang() {
		return fromLang;
	}

	public String getToLang() {
		return toLang;
	}

	/** The service's language code: AUTO is "auto", KOREAN "ko". */
	static String code(TransLangType lang) {
		if(lang == null) return "auto";
		switch(lang.name()) {
		case "AUTO": return "auto";
		case "KOREAN": return "ko";
		default: return lang.name().toLowerCase(Locale.ROOT);
		}
	}
}
