package com.brametix.ws.helper;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Actor names as they should be stored.
 */
public class EntNameCleaner {

	private EntNameCleaner() {
	}

	/**
	 * The clean form of an actor name read from a file or a page: full-width characters made
	 * normal, bracketed additions ("(age 25)", "[Studio]", "（旧名）") and a trailing "외 N명" /
	 * "et al." dropped, separators at the ends removed, spaces collapsed, and an all-lower or
	 * all-upper Latin name written with capitals ("aya KIRISHIMA" stays, "aya kirishima" gives
	 * "Aya Kirishima"). A name with no letter left gives "".
	 */
	public static String cleanEntName(String name) {
		if(name == null) {
			return "";
		}
		String s = Normalizer.normalize(name, Normalizer.Form.NFKC);
		s = s.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]|\\{[^}]*\\}|【[^】]*】", " ");
		s = s.replaceAll("\\s*외\\s*\\d+\\s*명\\s*$", "").replaceAll("(?i)\\s+et\\s+al\\.?\\s*$", "");
		s = s.replaceAll("\\s+", " ").trim();
		s = s.replaceAll("^[\\s\\-_,;:/|~.*#]+|[\\s\\-_,;:/|~.*#]+$", "");
		if(!s.codePoints().anyMatch(Character::isLetter)) {
			return "";
		}
		if(s.matches("[A-Za-z' .\\-]+") && (s.equals(s.toLowerCase(Locale.ROOT)) || s.equals(s.toUpperCase(Locale.ROOT)))) {
			StringBuilder sb = new StringBuilder(s.length());
			boolean start = true;
			for(char c : s.toLowerCase(Locale.ROOT).toCharArray()) {
				sb.append(start ? Character.toUpperCase(c) : c);
				start = c == ' ' || c == '-' || c == '.';
			}
			s = sb.toString();
		}
		return s;
	}
}
