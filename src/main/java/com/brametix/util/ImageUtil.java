package com.brametix.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image bytes: loading from files and addresses, thumbnail sizes, conversions between AWT and SWT
 * images, and a caption drawn onto an image. Thumbnails are stored as JPEG.
 */
public class ImageUtil {
	private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final float JPEG_QUALITY = 0.9f;

	/**
	 * Stored thumbnail size per use. A height of 0 follows the image's ratio; NoneThumb keeps the
	 * image as it is.
	 */
	public enum ImageThumbType {
		Actor(150, 0),
		MovieDB(300, 0),
		MovieFile(400, 0),
		NoneThumb(0, 0);

		private final int width;
		private final int height;

		private ImageThumbType(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	private ImageUtil() {
	}

	/**
	 * The bytes behind an address: http(s) addresses are downloaded (redirects followed), file:
	 * addresses and plain paths of existing files are read. Null when nothing could be read.
	 */
	public static byte[] getImage(String url) {
		if(Utils.isEmpty(url)){
			return null;
		}
		String address = url.trim();
		try {
			String lower = address.toLowerCase(Locale.ROOT);
			if(lower.startsWith("http://") || lower.startsWith("https://")){
				return download(address, 5);
			}
			if(lower.startsWith("file:")){
				return Files.readAllBytes(new File(new URL(address).toURI()).toPath());
			}
			File file = new File(address);
			if(file.isFile()){
				return Files.readAllBytes(file.toPath());
			}
		} catch (Exception e) {
			logger.warn("image load failed: " + address + " (" + e + ")");
		}
		return null;
	}

	private static byte[] download(String address, int redirects) throws IOException {
		URLConnection con = new URL(address).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setRequestProperty("User-Agent", NetworkUtil.USER_AGENT);
		con.setRequestProperty("Accept", "image/*,*/*;q=0.8");
		if(con instanceof HttpURLConnection){
			HttpURLConnection http = (HttpURLConnection) con;
			http.setInstanceFollowRedirects(true);
			int code = http.getResponseCode();
			// HttpURLConnection does not follow a redirect that changes http to https or back
			if(code >= 300 && code < 400 && redirects > 0){
				String location = http.getHeaderField("Location");
				http.disconnect();
				if(location != null){
					return download(new URL(new URL(address), location).toString(), redirects - 1);
				}
			}
			if(code >= 400){
				http.disconnect();
				throw new IOException("HTTP " + code);
			}
		}
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Downloads the image and makes a movie file thumbnail of it. */
	public static byte[] getThumbImage(String url) {
		return getThumbImage(url, ImageThumbType.MovieFile);
	}

	/** Downloads the image and makes a thumbnail of the given type of it. */
	public static byte[] getThumbImage(String url, ImageThumbType type) {
		return toImageByte(getImage(url), type);
	}

	/** Downloads the image and makes an actor thumbnail of it. */
	public static byte[] getActorThumbImage(String url) {
		return toImageByte(getImage(url), ImageThumbType.Actor);
	}

	/** The file as a movie file thumbnail. */
	public static byte[] toThumbImageByte(File file) {
		return toImageByte(file, ImageThumbType.MovieFile);
	}

	/**
	 * The file's image for the given use: NoneThumb gives the file's bytes unchanged, any other type
	 * a JPEG thumbnail. Null when the file cannot be read or decoded.
	 */
	public static byte[] toImageByte(File file, ImageThumbType type) {
		if(file == null || !file.isFile()){
			return null;
		}
		try {
			return toImageByte(Files.readAllBytes(file.toPath()), type);
		} catch (IOException e) {
			logger.warn("image read failed: " + file + " (" + e + ")");
			return null;
		}
	}

	/**
	 * The image for the given use: NoneThumb gives the bytes unchanged, any other type a JPEG
	 * scaled down to the type's width (and height, where the type has one), never scaled up. Null
	 * when the bytes are null or no image.
	 */
	public static byte[] toImageByte(byte[] data, ImageThumbType type) {
		if(data == null){
			return null;
		}
		if(type == null || type == ImageThumbType.NoneThumb){
			return data;
		}
		BufferedImage image = read(data);
		if(image == null){
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		double scale = 1.0;
		if(type.getWidth() > 0 && w > type.getWidth()){
			scale = (double) type.getWidth() / w;
		}
		if(type.getHeight() > 0 && h * scale > type.getHeight()){
			scale = (double) type.getHeight() / h;
		}
		return toJpeg(scale(image, (int) Math.round(w * scale), (int) Math.round(h * scale)));
	}

	/** Scales the image to the given height, keeping its ratio; JPEG. Unreadable data is returned as is. */
	public static byte[] resizeFitHeight(byte[] data, int height) {
		BufferedImage image = read(data);
		if(image == null || height <= 0){
			return data;
		}
		int width = (int) Math.round((double) image.getWidth() * height / image.getHeight());
		return toJpeg(scale(image, width, height));
	}

	/** Scales the image to the given width, keeping its ratio; JPEG. Unreadable data is returned as is. */
	public static byte[] resizeRatio(byte[] data, int width) {
		BufferedImage image = read(data);
		if(image == null || width <= 0){
			return data;
		}
		int height = (int) Math.round((double) image.getHeight() * width / image.getWidth());
		return toJpeg(scale(image, width, height));
	}

	/**
	 * Writes the image to the path in the format its extension names (jpg, png, bmp, gif); data
	 * that cannot be decoded, or another extension, is written as it is.
	 */
	public static void saveToImageFile(String path, byte[] data) throws IOException {
		if(path == null || data == null){
			throw new IOException("no image or path");
		}
		File file = new File(path);
		String ext = FileUtil.getFileExt(path).toLowerCase(Locale.ROOT);
		BufferedImage image = read(data);
		if(image != null){
			if("jpg".equals(ext) || "jpeg".equals(ext)){
				Files.write(file.toPath(), toJpeg(image));
				return;
			}
			if(("png".equals(ext) || "bmp".equals(ext) || "gif".equals(ext)) && ImageIO.write(image, ext, file)){
				return;
			}
		}
		Files.write(file.toPath(), data);
	}

	/** The AWT image as JPEG bytes; null for null. */
	public static byte[] toByteArray(BufferedImage image) {
		if(image == null){
			return null;
		}
		return toJpeg(image);
	}

	/** The SWT image data as PNG bytes (the alpha channel kept). */
	public static byte[] byteFromImageData(ImageData imageData) {
		if(imageData == null){
			return null;
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { imageData };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/** The SWT image data as PNG bytes. */
	public static byte[] toBytes(ImageData imageData) {
		return byteFromImageData(imageData);
	}

	/** An AWT image as SWT image data (direct or indexed colour models; anything else via RGB). */
	public static ImageData convertToSWT(BufferedImage image) {
		if(image == null){
			return null;
		}
		ColorModel cm = image.getColorModel();
		if(cm instanceof DirectColorModel && image.getType() != BufferedImage.TYPE_CUSTOM){
			DirectColorModel colorModel = (DirectColorModel) cm;
			PaletteData palette = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(), colorModel.getBlueMask());
			ImageData data = new ImageData(image.getWidth(), image.getHeight(), colorModel.getPixelSize(), palette);
			boolean alpha = colorModel.hasAlpha();
			for(int y = 0; y < data.height; y++){
				for(int x = 0; x < data.width; x++){
					int rgb = image.getRGB(x, y);
					data.setPixel(x, y, palette.getPixel(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF)));
					if(alpha){
						data.setAlpha(x, y, (rgb >> 24) & 0xFF);
					}
				}
			}
			return data;
		}
		if(cm instanceof IndexColorModel){
			IndexColorModel colorModel = (IndexColorModel) cm;
			int size = colorModel.getMapSize();
			byte[] reds = new byte[size];
			byte[] greens = new byte[size];
			byte[] blues = new byte[size];
			colorModel.getReds(reds);
			colorModel.getGreens(greens);
			colorModel.getBlues(blues);
			RGB[] rgbs = new RGB[size];
			for(int i = 0; i < size; i++){
				rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
			}
			ImageData data = new ImageData(image.getWidth(), image.getHeight(), colorModel.getPixelSize(), new PaletteData(rgbs));
			data.transparentPixel = colorModel.getTransparentPixel();
			WritableRaster raster = image.getRaster();
			int[] pixel = new int[1];
			for(int y = 0; y < data.height; y++){
				for(int x = 0; x < data.width; x++){
					raster.getPixel(x, y, pixel);
					data.setPixel(x, y, pixel[0]);
				}
			}
			return data;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return convertToSWT(rgb);
	}

	/**
	 * The image scaled to fit width x height (centred, the rest filled white) with the text written
	 * in white on a dark band along the bottom; too long a text is cut with "..". PNG bytes; the
	 * input comes back unchanged when it is no image.
	 */
	public static byte[] imageWriteText(byte[] data, String text, int width, int height) {
		BufferedImage image = read(data);
		if(image == null || width <= 0 || height <= 0){
			return data;
		}
		BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
			int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
			g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);

			if(Utils.isNotEmpty(text)){
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
				FontMetrics fm = g.getFontMetrics();
				String caption = text.trim();
				if(fm.stringWidth(caption) > width - 4){
					while(caption.length() > 1 && fm.stringWidth(caption + "..") > width - 4){
						caption = caption.substring(0, caption.length() - 1);
					}
					caption = caption + "..";
				}
				int band = fm.getHeight() + 2;
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
				g.setColor(Color.BLACK);
				g.fillRect(0, height - band, width, band);
				g.setComposite(AlphaComposite.SrcOver);
				g.setColor(Color.WHITE);
				g.drawString(caption, (width - fm.stringWidth(caption)) / 2, height - band + 1 + fm.getAscent());
			}
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(canvas, "png", out);
		} catch (IOException e) {
			return data;
		}
		return out.toByteArray();
	}

	/** Shows the image in the label and lays the label's parent out again for its new size. */
	public static void loadingImage(Label label, Image image) {
		if(label == null || label.isDisposed()){
			return;
		}
		if(image != null && image.isDisposed()){
			return;
		}
		label.setImage(image);
		label.getParent().layout(true, true);
	}

	/** Decodes image bytes; null for null or what ImageIO cannot read. */
	private static BufferedImage read(byte[] data) {
		if(data == null || data.length == 0){
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	private static BufferedImage scale(BufferedImage image, int width, int height) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// transparent parts become white, as JPEG has no alpha
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.drawImage(image, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		return scaled;
	}

	/** JPEG bytes; an image with alpha or an odd type is drawn on white RGB first. */
	private static byte[] toJpeg(BufferedImage image) {
		BufferedImage rgb = image;
		if(image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_3BYTE_BGR){
			rgb = scale(image, image.getWidth(), image.getHeight());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = writers.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(JPEG_QUALITY);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} catch (IOException e) {
			logger.warn("jpeg encoding failed", e);
			return null;
		} finally {
			writer.dispose();
		}
		return out.toByteArray();
	}
}
