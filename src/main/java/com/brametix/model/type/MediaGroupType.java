package com.brametix.model.type;

/**
 * Group of a media file inside its media type, stored by name(). Movie and TV files use Movie,
 * TV, Drama, Entertainment, Documentary; adult files use Censored, MosaicRemoved, UnCensored,
 * UnCensoredLeaked, Gravia; General is the fallback of both.
 */
public enum MediaGroupType {
	Movie,
	TV,
	Drama,
	Entertainment,
	Documentary,
	Censored,
	MosaicRemoved,
	UnCensored,
	UnCensoredLeaked,
	Gravia,
	General
}
