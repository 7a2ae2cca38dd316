/*
 * Small working replacement for a web translation service: only the members this program calls.
 * It translates into Korean ("ko") from the small made-up phrase table /stubs-data/ws-phrases.tsv
 * (src/main/resources/stubs-data): a whole text found in the table is replaced as a whole, else
 * the known words and phrases in it are (longest first); everything unknown stays as it is.
 * Text that already contains Hangul, and any other target language, is left unchanged.
 */
package com.brametix.core.trans;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleTranslator {

	public static final String RESOURCE = "/stubs-data/ws-phrases.tsv";

	private static final Pattern HANGUL = Pattern.compile("[\\uAC00-\\uD7A3]");
	private static final Pattern LATIN = Pattern.compile("[A-Za-z]");

	/** Lower-cased source to Korean, longest source first. */
	private static Map<String, String> phrases;

	private final List<String> targets = new ArrayList<>();

	public GoogleTranslator() {
	}

	public void addTargetText(String text) {
		if(text != null && !text.trim().isEmpty() && !targets.contains(text)) targets.add(text);
	}

	public void addTargetText(List<String> texts) {
		if(texts != null) {
			for(String t : texts) addTargetText(t);
		}
	}

	/** Translates the texts added so far; the result is looked up by each source text. */
	public TransResult translate(String fromLang, String toLang) {
		TransResult result = new TransResult();
		for(String text : targets) {
			result.put(text, translateText(text, toLang));
		}
		return result;
	}

	static String translateText(String text, String toLang) {
		if(text == null || !"ko".equalsIgnoreCase(toLang) || HANGUL.matcher(text).find()) {
			return text;
		}
		Map<String, String> table = phrases();
		String whole = table.get(text.trim().toLowerCase(Locale.ROOT));
		if(whole != null && !whole.isEmpty()) {
			return whole;
		}
		String out = text;
		for(Map.Entry<String, String> e : table.entrySet()) {
			String src = e.getKey();
			if(LATIN.matcher(src).find()) {
				out = Pattern.compile("(?i)(?<![A-Za-z])" + Pattern.quote(src) + "(?![A-Za-z])").matcher(out)
						.replaceAll(Matcher.quoteReplacement(e.getValue()));
			} else {
				out = out.replace(src, e.getValue());
			}
		}
		return out.replaceAll("[ \\t]{2,}", " ").trim();
	}

	private static synchronized Map<String, String> phrases() {
		if(phrases != null) return phrases;
		List<String[]> rows = new ArrayList<>();
		try (InputStream in = GoogleTranslator.class.getResourceAsStream(RESOURCE)) {
			if(in != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while((line = reader.readLine()) != null) {
					if(line.startsWith("#") || line.trim().isEmpty()) continue;
					String[] cells = line.split("\t", -1);
					if(cells.length >= 2 && !cells[0].trim().isEmpty()) {
						rows.add(new String[] { cells[0].trim().toLowerCase(Locale.ROOT), cells[1].trim() });
					}
				}
			}
		} catch(IOException e) {
			rows.clear();
		}
		rows.sort((a, b) -> Integer.compare(b[0].length(), a[0].length()));
		Map<String, String> map = new LinkedHashMap<>();
		for(String[] r : rows) map.putIfAbsent(r[0], r[1]);
		phrases = map;
		return phrases;
	}
}
