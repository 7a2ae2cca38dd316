package com.brametix.indexer.type;

import org.imagefeatures.GlobalDescriptor;

/**
 * The image descriptors the similar-image search can compare by: CEDD (colour and edge
 * directivity) and FCTH (fuzzy colour and texture).
 */
public enum AMLireExtractor {
	CEDD,
	FCTH;

	/** A new, empty descriptor of this kind. */
	public GlobalDescriptor newDescriptor() {
		return this == CEDD ? new org.imagefeatures.CEDD() : new org.imagefeatures.FCTH();
	}
}
