package com.brametix.images;

import com.brametix.resource.IconLocator;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Placeholder images of the data model (shown where an entity has no image of its own). Loaded
 * from the bundle's icons folder like {@link com.brametix.resource.AMImages}.
 */
public enum ModelImages {
	None_Image_Cover("model/none_cover.png"),
	;

	private final String path;

	ModelImages(String path) {
		this.path = path;
	}

	/** A new descriptor; images made from it belong to the caller. */
	public ImageDescriptor getDescriptor() {
		return IconLocator.getDescriptor(path);
	}
}
