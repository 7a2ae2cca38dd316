/*
 * Builds a dialog that decodes one image, from the given bytes or read from a URL, and shows it on
 * a canvas shrunk by fit to at most 80% of the primary monitor's client area. createDialogArea
 * reads, scales and creates the Image; the shell's dispose listener added in configureShell frees
 * it, so both share the image field. Any exception while reading or decoding turns into a wrapping
 * label with its message in place of the canvas.
 */
package com.brametix.ui.dialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows one image (a cover) at its own size, scaled down to fit in 80% of the screen, with a close
 * button. The image comes from bytes or from a URL (http(s), file:, ...); when it can't be read
 * the dialog says so instead.
 */
public class ImageViewDialog extends BaseDialog {

	/**
	 * Used as both the connect and read timeout of a URL read; passing it ends in an exception
	 * that is shown as the error label.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final byte[] imageBytes;
	private final String imageUrl;
	/**
	 * Stays null when reading or decoding failed, which picks the label branch below.
	 */
	private Image image;

	public ImageViewDialog(Shell parentShell, byte[] imageBytes) {
		super(parentShell, "Image", null);
		this.imageBytes = imageBytes;
		this.imageUrl = null;
	}

	public ImageViewDialog(Shell parentShell, String imageUrl) {
		// The URL also serves as the shell's title.
		super(parentShell, imageUrl, null);
		this.imageBytes = null;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The listener sits on the shell, so the image is freed however the dialog is closed.
		newShell.addDisposeListener(e -> {
			if(image != null && !image.isDisposed()) {
				image.dispose();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		String error = null;
		try {
			byte[] bytes = imageBytes != null ? imageBytes : read(imageUrl);
			ImageData data = new ImageData(new ByteArrayInputStream(bytes));
			Rectangle screen = parent.getDisplay().getPrimaryMonitor().getClientArea();
			// Example: a 2560x1440 client area gives a 2048x1152 box.
			Point size = fit(data.width, data.height, screen.width * 8 / 10, screen.height * 8 / 10);
			// Scaling only when fit changed a side avoids copying an image that already fits.
			if(size.x != data.width || size.y != data.height) {
				data = data.scaledTo(size.x, size.y);
			}
			image = new Image(parent.getDisplay(), data);
		} catch (Exception e) {
			error = "이미지를 읽을 수 없습니다: " + e.getMessage();
		}

		if(image != null) {
			Rectangle b = image.getBounds();
			Canvas canvas = new Canvas(area, SWT.DOUBLE_BUFFERED);
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			gd.widthHint = b.width;
			gd.heightHint = b.height;
			canvas.setLayoutData(gd);
			// Drawn unscaled at 0,0; the size hints make the canvas exactly as large as the image.
			canvas.addPaintListener(e -> e.gc.drawImage(image, 0, 0));
		} else {
			Label label = new Label(area, SWT.WRAP);
			label.setText(error);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** The largest size with the same aspect that fits in maxW x maxH (never enlarged). */
	static Point fit(int width, int height, int maxW, int maxH) {
		// Example: 4000x2000 into 2048x1152 gives scale min(1, 0.512, 0.576) = 0.512, so
		// 2048x1024; a 100x50 image keeps scale 1.
		double scale = Math.min(1.0, Math.min((double) maxW / width, (double) maxH / height));
		// Each side is kept at one pixel or more, so a very long, thin image still gives a valid
		// size.
		return new Point(Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale)));
	}

	private static byte[] read(String url) throws IOException {
		// A null or blank URL fails here and ends up as the error label.
		if(url == null || url.isBlank()) {
			throw new IOException("no image");
		}
		URLConnection connection = new URL(url.trim()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try(InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
