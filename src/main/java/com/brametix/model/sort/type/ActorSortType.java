package com.brametix.model.sort.type;

/**
 * Order of an actor gallery, stored by name(): by name or by number of works. toString() is the
 * combo label.
 */
public enum ActorSortType {
	EntName("Name"),
	MovieNo("Works");

	private final String label;

	ActorSortType(String label){
		this.label = label;
	}

	@Override
	public String toString(){
		return label;
	}
}
