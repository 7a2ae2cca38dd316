/*
 * Supplies suggestions for a text-assist field: null or empty input gets a new empty list, and any
 * other input is trimmed before the result list is built and returned.
 */
package com.brametix.movie.parts.sync.adult;

import com.brametix.nebula.textassist.TextAssistContentProvider;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdultAutoCompleteProvider extends TextAssistContentProvider {

	@Override
	public List<String> getContent(String entry) {
		if(Utils.isEmpty(entry)) return new ArrayList<>();
		
		entry = entry.trim();
		List<String> retList = new ArrayList<>();
		int length = entry.length();
		
		return retList;
	}

}
