// Small working replacement for the global image descriptors of an image retrieval library
// (LIRE's feature interface): only the members this program calls.
package org.imagefeatures;

import java.awt.image.BufferedImage;

/**
 * A global image descriptor: one histogram vector for a whole image. The vector is kept quantised
 * to 3 bits a bin (0..7), so its byte form is one byte a bin.
 */
public interface GlobalDescriptor {

	/** Computes the descriptor of the image, replacing any earlier one. */
	void extract(BufferedImage image);

	/** The quantised bins, one byte (0..7) a bin. */
	byte[] getByteArrayRepresentation();

	/** Takes the bins back from {@link #getByteArrayRepresentation()}. */
	void setByteArrayRepresentation(byte[] bytes);

	/** The bins as numbers. */
	double[] getFeatureVector();

	/**
	 * Tanimoto distance to another descriptor of the same kind: 0 for equal vectors, up to 1 for
	 * vectors with nothing in common.
	 */
	double getDistance(GlobalDescriptor other);
}
