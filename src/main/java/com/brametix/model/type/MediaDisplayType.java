package com.brametix.model.type;

/**
 * How the media area shows the selected folder's files: image gallery, table, live (moving)
 * thumbnails or timeline. Posted on TOPIC_BRAMETIX/CHANGED_MediaDisplayYType.
 */
public enum MediaDisplayType {
	Gallery,
	Table,
	Live,
	Timeline
}
