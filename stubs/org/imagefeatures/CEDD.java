// Small working replacement for the CEDD descriptor (Color and Edge Directivity Descriptor) of
// an image retrieval library (LIRE): only the members this program calls. Written from what the
// name says, not from that library's code.
package org.imagefeatures;

import java.awt.image.BufferedImage;

/**
 * Colour and edge directivity histogram: 6 edge classes x 24 fuzzy colour bins = 144 bins.
 * <p>
 * The image is cut into a grid of up to 40 x 40 blocks. Each block's mean colour goes into the
 * fuzzy colour bins ({@link Histograms}); its edge class comes from five 2x2 edge masks run over
 * the mean luminance of its four quarters (vertical, horizontal, 45 degrees, 135 degrees,
 * non-directional). A block whose strongest mask answer is weak is "no edge"; otherwise it counts
 * for the strongest class and for every class answering nearly as strongly. Classes: 0 no edge,
 * 1 non-directional, 2 horizontal, 3 vertical, 4 45 degrees, 5 135 degrees. The histogram is
 * quantised to 0..7 a bin against its largest bin.
 */
public class CEDD implements GlobalDescriptor {

	public static final int EDGE_CLASSES = 6;
	public static final int LENGTH = EDGE_CLASSES * Histograms.COLOUR_BINS;

	private static final int MAX_BLOCKS = 40;
	private static final int MIN_BLOCK = 2;
	/** Mask answer (luminance 0..255) below which a block has no edge. */
	private static final double EDGE_THRESHOLD = 12;
	/** Share of the strongest answer another class needs to count too. */
	private static final double NEAR_SHARE = 0.9;
	private static final double R2 = Math.sqrt(2);

	private byte[] bins = new byte[LENGTH];

	@Override
	public void extract(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] px = Histograms.pixels(image);
		int bx = Histograms.blocks(width, MAX_BLOCKS, MIN_BLOCK);
		int by = Histograms.blocks(height, MAX_BLOCKS, MIN_BLOCK);
		double[] hist = new double[LENGTH];

		for(int j = 0; j < by; j++) {
			int y0 = j * height / by;
			int y1 = (j + 1) * height / by;
			for(int i = 0; i < bx; i++) {
				int x0 = i * width / bx;
				int x1 = (i + 1) * width / bx;
				int w = x1 - x0;
				int h = y1 - y0;
				double[] rgb = Histograms.meanRgb(px, width, x0, y0, w, h);
				double[] colour = Histograms.colourMemberships(rgb[0], rgb[1], rgb[2]);
				boolean[] edges = edgeClasses(px, width, x0, y0, w, h);
				for(int e = 0; e < EDGE_CLASSES; e++) {
					if(!edges[e]) {
						continue;
					}
					for(int c = 0; c < Histograms.COLOUR_BINS; c++) {
						hist[e * Histograms.COLOUR_BINS + c] += colour[c];
					}
				}
			}
		}
		bins = Histograms.quantise(hist);
	}

	/** The edge classes a block counts for. */
	private static boolean[] edgeClasses(int[] px, int width, int x0, int y0, int w, int h) {
		boolean[] classes = new boolean[EDGE_CLASSES];
		int hw = Math.max(1, w / 2);
		int hh = Math.max(1, h / 2);
		double a0 = Histograms.meanLuma(px, width, x0, y0, hw, hh);
		double a1 = Histograms.meanLuma(px, width, x0 + w - hw, y0, hw, hh);
		double a2 = Histograms.meanLuma(px, width, x0, y0 + h - hh, hw, hh);
		double a3 = Histograms.meanLuma(px, width, x0 + w - hw, y0 + h - hh, hw, hh);
		// answers of the masks, in class order 1..5
		double[] answer = new double[EDGE_CLASSES];
		answer[1] = Math.abs(2 * a0 - 2 * a1 - 2 * a2 + 2 * a3) / 2;
		answer[2] = Math.abs(a0 + a1 - a2 - a3) / 2;
		answer[3] = Math.abs(a0 - a1 + a2 - a3) / 2;
		answer[4] = Math.abs(R2 * a0 - R2 * a3) / 2;
		answer[5] = Math.abs(R2 * a1 - R2 * a2) / 2;
		double max = 0;
		for(int e = 1; e < EDGE_CLASSES; e++) {
			max = Math.max(max, answer[e]);
		}
		if(max < EDGE_THRESHOLD) {
			classes[0] = true;
			return classes;
		}
		for(int e = 1; e < EDGE_CLASSES; e++) {
			classes[e] = answer[e] >= NEAR_SHARE * max;
		}
		return classes;
	}

	@Override
	public byte[] getByteArrayRepresentation() {
		return bins.clone();
	}

	@Override
	public void setByteArrayRepresentation(byte[] bytes) {
		if(bytes == null || bytes.length != LENGTH) {
			throw new IllegalArgumentException("CEDD needs " + LENGTH + " bins");
		}
		bins = bytes.clone();
	}

	@Override
	public double[] getFeatureVector() {
		return Histograms.toDoubles(bins);
	}

	@Override
	public double getDistance(GlobalDescriptor other) {
		if(!(other instanceof CEDD)) {
			throw new IllegalArgumentException("not a CEDD descriptor: " + other);
		}
		return Histograms.tanimotoDistance(bins, ((CEDD) other).bins);
	}
}
