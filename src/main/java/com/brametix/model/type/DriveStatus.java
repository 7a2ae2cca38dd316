package com.brametix.model.type;

/**
 * State of a media folder entry in the folder tree.
 * Offline: the folder's drive is not reachable, so files come from the database only.
 * Total: the entry stands for all files of the media type, not one folder.
 * Virtual: the entry holds virtual (not owned) titles, which have no file on disk.
 */
public enum DriveStatus {
	Offline,
	Total,
	Virtual
}
