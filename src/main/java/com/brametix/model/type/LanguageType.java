package com.brametix.model.type;

/**
 * Language in which actor and category names are shown. The code is what preferences and
 * database queries carry.
 */
public enum LanguageType {
	Korean("ko"),
	English("en");

	private final String code;

	LanguageType(String code){
		this.code = code;
	}

	public String getCode(){
		return code;
	}

	/** True when the given preference value (a code such as "ko" or a constant name) means Korean. */
	public static boolean isKorean(String lang){
		if(lang == null) return false;
		String value = lang.trim();
		return Korean.code.equalsIgnoreCase(value) || Korean.name().equalsIgnoreCase(value);
	}
}
