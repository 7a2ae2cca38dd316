package com.brametix.model.json;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON form of the string lists records keep in one column (actors, categories, tags):
 * ["A","B"].
 */
public class AMJsonHelper {

	private static final Gson GSON = new Gson();
	private static final Type STRING_LIST = new TypeToken<List<String>>(){}.getType();

	private AMJsonHelper(){
	}

	/** ["A","B"] for the list A, B; "[]" for an empty or null list. */
	public static String toJson(List<String> list){
		return GSON.toJson(list == null ? new ArrayList<String>() : list, STRING_LIST);
	}

	/**
	 * The list a column holds. An empty column gives an empty list; a value that is not a JSON
	 * array (a single plain name) gives a list of that one value.
	 */
	public static List<String> toListFromJson(String json){
		List<String> list = new ArrayList<>();
		if(json == null || json.trim().isEmpty()) return list;
		String value = json.trim();
		if(!value.startsWith("[")){
			list.add(value);
			return list;
		}
		try {
			List<String> parsed = GSON.fromJson(value, STRING_LIST);
			if(parsed != null){
				for(String s : parsed){
					if(s != null) list.add(s);
				}
			}
		} catch (JsonParseException e) {
			list.add(value);
		}
		return list;
	}
}
