/*
 * Declares one operation taking a nation group and a long count.
 */
package com.brametix.movie.parts.actor;

import com.brametix.model.type.EntNationGroupType;

public interface IActorPart {
	public void setLabel(EntNationGroupType group, long count);
}
