// Small working replacement for the FCTH descriptor (Fuzzy Color and Texture Histogram) of an
// image retrieval library (LIRE): only the members this program calls. Written from what the
// name says, not from that library's code.
package org.imagefeatures;

import java.awt.image.BufferedImage;

/**
 * Fuzzy colour and texture histogram: 8 texture classes x 24 fuzzy colour bins = 192 bins.
 * <p>
 * The image is cut into a grid of up to 40 x 40 blocks. Each block's mean colour goes into the
 * fuzzy colour bins ({@link Histograms}). For its texture the block's luminance is taken as 4x4
 * cells and put through one level of the Haar wavelet; the energies of the three detail bands
 * (horizontal, vertical, diagonal detail) are each "high" to a fuzzy degree, and the 8 texture
 * classes are the 8 high/low combinations of the three bands (class bit 1 horizontal, 2
 * vertical, 4 diagonal), weighted by the product of the degrees. A block adds colour membership x
 * texture membership to each bin. The histogram is quantised to 0..7 a bin against its largest
 * bin.
 */
public class FCTH implements GlobalDescriptor {

	public static final int TEXTURE_CLASSES = 8;
	public static final int LENGTH = TEXTURE_CLASSES * Histograms.COLOUR_BINS;

	private static final int MAX_BLOCKS = 40;
	private static final int MIN_BLOCK = 4;
	/** Band energy (luminance 0..255) where "high" starts and where it is full. */
	private static final double ENERGY_LOW = 3;
	private static final double ENERGY_HIGH = 12;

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
				double[] texture = textureMemberships(px, width, x0, y0, w, h);
				for(int t = 0; t < TEXTURE_CLASSES; t++) {
					if(texture[t] <= 0) {
						continue;
					}
					for(int c = 0; c < Histograms.COLOUR_BINS; c++) {
						hist[t * Histograms.COLOUR_BINS + c] += texture[t] * colour[c];
					}
				}
			}
		}
		bins = Histograms.quantise(hist);
	}

	/** Memberships of a block in the 8 texture classes, adding up to 1. */
	private static double[] textureMemberships(int[] px, int width, int x0, int y0, int w, int h) {
		double[][] cell = new double[4][4];
		for(int cy = 0; cy < 4; cy++) {
			int ya = y0 + cy * h / 4;
			int yb = y0 + (cy + 1) * h / 4;
			for(int cx = 0; cx < 4; cx++) {
				int xa = x0 + cx * w / 4;
				int xb = x0 + (cx + 1) * w / 4;
				cell[cy][cx] = Histograms.meanLuma(px, width, xa, ya, Math.max(1, xb - xa), Math.max(1, yb - ya));
			}
		}
		// one Haar level over the four 2x2 groups: detail bands' mean square
		double hl = 0, lh = 0, hh = 0;
		for(int gy = 0; gy < 4; gy += 2) {
			for(int gx = 0; gx < 4; gx += 2) {
				double a = cell[gy][gx];
				double b = cell[gy][gx + 1];
				double c = cell[gy + 1][gx];
				double d = cell[gy + 1][gx + 1];
				double horizontalDetail = (a + b - c - d) / 2;
				double verticalDetail = (a - b + c - d) / 2;
				double diagonalDetail = (a - b - c + d) / 2;
				lh += horizontalDetail * horizontalDetail;
				hl += verticalDetail * verticalDetail;
				hh += diagonalDetail * diagonalDetail;
			}
		}
		double[] high = {
				Histograms.ramp(Math.sqrt(lh / 4), ENERGY_LOW, ENERGY_HIGH),
				Histograms.ramp(Math.sqrt(hl / 4), ENERGY_LOW, ENERGY_HIGH),
				Histograms.ramp(Math.sqrt(hh / 4), ENERGY_LOW, ENERGY_HIGH) };
		double[] m = new double[TEXTURE_CLASSES];
		for(int t = 0; t < TEXTURE_CLASSES; t++) {
			double membership = 1;
			for(int band = 0; band < 3; band++) {
				boolean isHigh = (t & (1 << band)) != 0;
				membership *= isHigh ? high[band] : 1 - high[band];
			}
			m[t] = membership;
		}
		return m;
	}

	@Override
	public byte[] getByteArrayRepresentation() {
		return bins.clone();
	}

	@Override
	public void setByteArrayRepresentation(byte[] bytes) {
		if(bytes == null || bytes.length != LENGTH) {
			throw new IllegalArgumentException("FCTH needs " + LENGTH + " bins");
		}
		bins = bytes.clone();
	}

	@Override
	public double[] getFeatureVector() {
		return Histograms.toDoubles(bins);
	}

	@Override
	public double getDistance(GlobalDescriptor other) {
		if(!(other instanceof FCTH)) {
			throw new IllegalArgumentException("not an FCTH descriptor: " + other);
		}
		return Histograms.tanimotoDistance(bins, ((FCTH) other).bins);
	}
}
