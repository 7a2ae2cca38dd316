package com.brametix.model.type;

/**
 * What the names of a registered folder's sub-folders mean (stored by name()).
 * Actor: each sub-folder is named after the actors of the files in it (comma separated).
 */
public enum FolderNameType {
	Actor
}
