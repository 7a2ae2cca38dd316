// Small working replacement for the shared parts of an image retrieval library's colour
// descriptors (the fuzzy colour bins and the histogram distance LIRE's CEDD and FCTH use):
// only what CEDD and FCTH here need.
package org.imagefeatures;

/**
 * Shared parts of {@link CEDD} and {@link FCTH}: the 24 fuzzy colour bins, block means,
 * quantisation and the Tanimoto distance.
 * <p>
 * Colour bins: 0 black, 1 grey, 2 white, then for each of the seven hues red, orange, yellow,
 * green, cyan, blue and magenta three bins: dark, pale (bright, little saturation) and vivid
 * (bright, saturated). A colour belongs to neighbouring bins in part (triangular memberships on
 * the hue circle, linear ramps on saturation and value); its memberships add up to 1.
 */
final class Histograms {

	static final int COLOUR_BINS = 24;

	/** Hue centres in degrees: red, orange, yellow, green, cyan, blue, magenta. */
	private static final double[] HUES = { 0, 30, 60, 120, 180, 240, 300 };

	private Histograms() {
	}

	/** Memberships of an RGB colour (0..255 each) in the 24 colour bins, adding up to 1. */
	static double[] colourMemberships(double r, double g, double b) {
		double[] m = new double[COLOUR_BINS];
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double v = max / 255.0;
		double s = max <= 0 ? 0 : (max - min) / max;

		// How colourful: grey-ish or dark colours count as achromatic.
		double chroma = ramp(s, 0.12, 0.28) * ramp(v, 0.12, 0.28);
		double achroma = 1 - chroma;
		if(achroma > 0) {
			// black peaks at 0, grey at 0.5, white at 1
			double black = Math.max(0, 1 - v / 0.5);
			double white = Math.max(0, (v - 0.5) / 0.5);
			double grey = 1 - black - white;
			m[0] += achroma * black;
			m[1] += achroma * grey;
			m[2] += achroma * white;
		}
		if(chroma > 0) {
			double hue = hue(r, g, b, max, min);
			double dark = 1 - ramp(v, 0.35, 0.65);
			double vivid = (1 - dark) * ramp(s, 0.35, 0.65);
			double pale = (1 - dark) - vivid;
			for(int i = 0; i < HUES.length; i++) {
				double w = hueMembership(hue, i);
				if(w <= 0) {
					continue;
				}
				int base = 3 + i * 3;
				m[base] += chroma * w * dark;
				m[base + 1] += chroma * w * pale;
				m[base + 2] += chroma * w * vivid;
			}
		}
		return m;
	}

	/** Triangular membership of a hue (degrees) in hue bin i, peaking at its centre. */
	private static double hueMembership(double hue, int i) {
		int n = HUES.length;
		double centre = HUES[i];
		double prev = HUES[(i + n - 1) % n];
		double next = HUES[(i + 1) % n];
		double toPrev = circ(centre - prev);
		double toNext = circ(next - centre);
		double d = hue - centre;
		if(d > 180) {
			d -= 360;
		} else if(d < -180) {
			d += 360;
		}
		if(d >= 0) {
			return Math.max(0, 1 - d / toNext);
		}
		return Math.max(0, 1 + d / toPrev);
	}

	private static double circ(double deg) {
		double d = deg % 360;
		return d <= 0 ? d + 360 : d;
	}

	/** Hue in degrees 0..360. */
	private static double hue(double r, double g, double b, double max, double min) {
		double delta = max - min;
		if(delta <= 0) {
			return 0;
		}
		double h;
		if(max == r) {
			h = 60 * (((g - b) / delta) % 6);
		} else if(max == g) {
			h = 60 * ((b - r) / delta + 2);
		} else {
			h = 60 * ((r - g) / delta + 4);
		}
		return h < 0 ? h + 360 : h;
	}

	/** 0 below lo, 1 above hi, linear between. */
	static double ramp(double x, double lo, double hi) {
		if(x <= lo) {
			return 0;
		}
		if(x >= hi) {
			return 1;
		}
		return (x - lo) / (hi - lo);
	}

	/** Luminance (0..255) of an RGB colour. */
	static double luma(int rgb) {
		return 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
	}

	/** Mean RGB of a rectangle of the image. */
	static double[] meanRgb(int[] pixels, int width, int x0, int y0, int w, int h) {
		double r = 0, g = 0, b = 0;
		for(int y = y0; y < y0 + h; y++) {
			for(int x = x0; x < x0 + w; x++) {
				int p = pixels[y * width + x];
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
		}
		double n = Math.max(1, w * h);
		return new double[] { r / n, g / n, b / n };
	}

	/** Mean luminance of a rectangle of the image. */
	static double meanLuma(int[] pixels, int width, int x0, int y0, int w, int h) {
		double sum = 0;
		for(int y = y0; y < y0 + h; y++) {
			for(int x = x0; x < x0 + w; x++) {
				sum += luma(pixels[y * width + x]);
			}
		}
		return sum / Math.max(1, w * h);
	}

	/** The image's pixels as packed RGB, row by row. */
	static int[] pixels(java.awt.image.BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		return image.getRGB(0, 0, w, h, null, 0, w);
	}

	/**
	 * Number of blocks along a side of {@code length} pixels: up to {@code maxBlocks}, each block
	 * at least {@code minBlock} pixels.
	 */
	static int blocks(int length, int maxBlocks, int minBlock) {
		return Math.max(1, Math.min(maxBlocks, length / minBlock));
	}

	/** Quantises a histogram to 0..7 a bin, relative to its largest bin. */
	static byte[] quantise(double[] hist) {
		double max = 0;
		for(double v : hist) {
			max = Math.max(max, v);
		}
		byte[] q = new byte[hist.length];
		if(max <= 0) {
			return q;
		}
		for(int i = 0; i < hist.length; i++) {
			q[i] = (byte) Math.min(7, Math.round(7.0 * hist[i] / max));
		}
		return q;
	}

	/** Tanimoto distance of two bin vectors: 1 - x.y / (x.x + y.y - x.y); 0 when both are empty. */
	static double tanimotoDistance(byte[] a, byte[] b) {
		if(a.length != b.length) {
			throw new IllegalArgumentException("descriptor lengths differ: " + a.length + " and " + b.length);
		}
		double xy = 0, xx = 0, yy = 0;
		for(int i = 0; i < a.length; i++) {
			xy += a[i] * b[i];
			xx += a[i] * a[i];
			yy += b[i] * b[i];
		}
		double denom = xx + yy - xy;
		if(denom <= 0) {
			return 0;
		}
		return 1 - xy / denom;
	}

	static double[] toDoubles(byte[] bins) {
		double[] d = new double[bins.length];
		for(int i = 0; i < bins.length; i++) {
			d[i] = bins[i];
		}
		return d;
	}
}
