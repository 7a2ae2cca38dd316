package com.brametix.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A search from the search dialog: column to LIKE pattern, joined with AND or, for a search over
 * all columns, with OR; either in the library files or in the catalogue.
 */
public class SearchEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	/** Column name to LIKE pattern, e.g. "partNo" to "abc%", in input order. */
	private final LinkedHashMap<String, String> searchMap = new LinkedHashMap<>();
	private boolean or;
	/** True to search the user's files, false for the catalogue. */
	private boolean myFile;

	public void addSearch(String field, String value) {
		searchMap.put(field, value);
	}

	public Map<String, String> getSearchMap() {
		return searchMap;
	}

	public boolean isEmpty() {
		return searchMap.isEmpty();
	}

	public boolean isOr() {
		return or;
	}

	public void setOr(boolean or) {
		this.or = or;
	}

	public boolean isMyFile() {
		return myFile;
	}

	public void setMyFile(boolean myFile) {
		this.myFile = myFile;
	}

	/**
	 * The search terms without the wildcards, e.g. "Search: abc" for a search over all columns,
	 * "Search: partNo=abc, title=x" otherwise.
	 */
	@Override
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder("Search: ");
		if(or && !searchMap.isEmpty()) {
			return sb.append(searchMap.values().iterator().next().replace("%", "")).toString();
		}
		boolean first = true;
		for(Map.Entry<String, String> entry : searchMap.entrySet()) {
			if(!first) {
				sb.append(", ");
			}
			sb.append(entry.getKey()).append('=').append(nvl(entry.getValue()).replace("%", ""));
			first = false;
		}
		return sb.toString();
	}
}
