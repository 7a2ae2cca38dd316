package com.brametix.model.type;

/**
 * Nation group of an actor tab, as taken by IActorPart.setLabel. The program names the type only
 * there (and nothing implements IActorPart), so it has no constant.
 */
public enum EntNationGroupType {
	;
}
