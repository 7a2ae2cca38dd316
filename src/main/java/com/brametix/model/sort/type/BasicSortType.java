package com.brametix.model.sort.type;

/**
 * Order of the category and studio galleries: by group, by name or by number of works.
 * toString() is the combo label.
 */
public enum BasicSortType {
	Group("Group"),
	Name("Name"),
	WorkCnt("Works");

	private final String label;

	BasicSortType(String label){
		this.label = label;
	}

	@Override
	public String toString(){
		return label;
	}
}
