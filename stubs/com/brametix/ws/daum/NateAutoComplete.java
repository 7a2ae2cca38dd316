/*
 * Small working replacement for a Korean portal's search suggestions for TV programmes: only
 * the members this program calls. It suggests titles of the made-up TV catalogue of
 * StandInCatalogue that match what was typed.
 */
package com.brametix.ws.daum;

import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.ArrayList;
import java.util.List;

public class NateAutoComplete {

	private static final int MAX = 10;

	private NateAutoComplete() {
	}

	/** Up to ten TV titles for the typed text, best first; empty when none match. */
	public static List<String> autoComplete(String entry) {
		List<String> list = new ArrayList<>();
		for(Row r : StandInCatalogue.search("TV", entry, "firstAired", "title", "origTitle")) {
			if(list.size() >= MAX) break;
			list.add(r.get("title"));
		}
		return list;
	}
}
