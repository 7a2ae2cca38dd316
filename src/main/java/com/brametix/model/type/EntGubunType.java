package com.brametix.model.type;

/**
 * Kind of an actor/entity, stored by name(). Adult actors are Censored, UnCensored or Gravia;
 * movie and TV people are Major (lead), Minor (supporting) or Director. toString() is the label
 * shown in combos; for the adult kinds it equals name(), since those combos list names.
 */
public enum EntGubunType {
	Censored("Censored"),
	UnCensored("UnCensored"),
	Gravia("Gravia"),
	Major("Lead role"),
	Minor("Supporting role"),
	Director("Director"),
	Unknown("Unknown");

	private final String label;

	EntGubunType(String label){
		this.label = label;
	}

	@Override
	public String toString(){
		return label;
	}
}
