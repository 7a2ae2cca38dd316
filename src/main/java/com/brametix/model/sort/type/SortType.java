package com.brametix.model.sort.type;

/**
 * Order of the media file lists, stored by name() under the MovieFileSortType preference and
 * posted on TOPIC_BRAMETIX/SORT_TYPE_CHANGE.
 */
public enum SortType {
	FileName("File name"),
	FileSize("File size");

	private final String display;

	SortType(String display){
		this.display = display;
	}

	/** Label shown in the sort combo. */
	public String getDisplay(){
		return display;
	}
}
