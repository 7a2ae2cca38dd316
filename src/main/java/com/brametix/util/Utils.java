package com.brametix.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null-safe emptiness checks and small string helpers used all over the program.
 */
public class Utils {

	private Utils() {
	}

	/** True for null, "" and a string of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().isEmpty();
	}

	/** True for null or an empty collection. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** True for null or an empty map. */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/** True for null or an array of length 0. */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Any other value: null is empty, a CharSequence, collection, map or array is empty when it
	 * holds nothing, and any other object is empty when its text is blank.
	 */
	public static boolean isEmpty(Object obj) {
		if(obj == null){
			return true;
		}
		if(obj instanceof CharSequence){
			return isEmpty(obj.toString());
		}
		if(obj instanceof Collection){
			return ((Collection<?>) obj).isEmpty();
		}
		if(obj instanceof Map){
			return ((Map<?, ?>) obj).isEmpty();
		}
		if(obj.getClass().isArray()){
			return Array.getLength(obj) == 0;
		}
		return isEmpty(obj.toString());
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	public static boolean isNotEmpty(Object[] array) {
		return !isEmpty(array);
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * Splits the text at every literal occurrence of the delimiter; the pieces are trimmed and empty
	 * pieces are dropped. "ABC-123" split by "-" gives [ABC, 123]; null or blank text gives an empty
	 * list.
	 */
	public static List<String> splitToList(String text, String delimiter) {
		List<String> list = new ArrayList<>();
		if(isEmpty(text)){
			return list;
		}
		if(delimiter == null || delimiter.isEmpty()){
			list.add(text.trim());
			return list;
		}
		for(String piece : text.split(Pattern.quote(delimiter))){
			String trimmed = piece.trim();
			if(!trimmed.isEmpty()){
				list.add(trimmed);
			}
		}
		return list;
	}
}
