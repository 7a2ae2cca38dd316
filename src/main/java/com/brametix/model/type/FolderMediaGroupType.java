package com.brametix.model.type;

/**
 * Media group fixed on a registered folder (stored by name()). None: the files keep their own
 * media group; any other stored value is a MediaGroupType name that overrides the files' group.
 */
public enum FolderMediaGroupType {
	None
}
