package com.brametix.model.type;

/**
 * Kind of media a library, folder or record belongs to; stored by name() in the database.
 * Adult_DB and AdultImage_DB are the adult catalogue views (the title database rather than the
 * user's files). toString() is the name, which combos use as their text.
 */
public enum MediaType {
	Movie,
	TV,
	Adult,
	Music,
	Image,
	AdultImage,
	Adult_DB,
	AdultImage_DB
}
