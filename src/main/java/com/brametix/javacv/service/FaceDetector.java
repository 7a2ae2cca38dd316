package com.brametix.javacv.service;

import static org.bytedeco.opencv.global.opencv_imgcodecs.IMREAD_GRAYSCALE;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imread;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

/**
 * Frontal face detection with OpenCV's Haar cascade (the cascade file ships in the OpenCV native
 * jar). There is no gender model, so it tells faces only, not whose.
 */
final class FaceDetector {

	private static final String CASCADE = "haarcascade_frontalface_alt.xml";

	private static CascadeClassifier classifier;

	private FaceDetector() {
	}

	/**
	 * Loads the native OpenCV libraries and the cascade once.
	 * @throws IOException when the cascade can't be read
	 * @throws LinkageError when OpenCV's native libraries can't be loaded on this machine
	 */
	private static synchronized CascadeClassifier classifier() throws IOException {
		if (classifier == null) {
			String res = "/org/bytedeco/opencv/" + Loader.getPlatform() + "/share/opencv4/haarcascades/" + CASCADE;
			File xml = File.createTempFile("brametix-face-", ".xml");
			xml.deleteOnExit();
			try (InputStream in = CascadeClassifier.class.getResourceAsStream(res)) {
				if (in == null) {
					throw new IOException("face cascade not found: " + res);
				}
				Files.copy(in, xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			CascadeClassifier c = new CascadeClassifier();
			if (!c.load(xml.getAbsolutePath()) || c.empty()) {
				c.close();
				throw new IOException("face cascade can't be loaded: " + xml);
			}
			classifier = c;
		}
		return classifier;
	}

	/**
	 * Checks that detection can run here (native libraries and cascade).
	 */
	static boolean isAvailable() {
		try {
			classifier();
			return true;
		} catch (IOException | LinkageError e) {
			return false;
		}
	}

	/**
	 * @return share of the picture covered by its largest face (0 when there is none), e.g. 0.05 for
	 * a 100x100 face in a 400x500 image
	 */
	static double largestFaceShare(File image) throws IOException {
		CascadeClassifier c = classifier();
		try (Mat gray = imread(image.getAbsolutePath(), IMREAD_GRAYSCALE)) {
			if (gray == null || gray.empty()) {
				throw new IOException("image can't be read: " + image);
			}
			equalizeHist(gray, gray);
			int minSide = Math.max(24, Math.min(gray.cols(), gray.rows()) / 10);
			double largest = 0;
			try (RectVector faces = new RectVector(); Size min = new Size(minSide, minSide); Size max = new Size()) {
				synchronized (FaceDetector.class) {
					c.detectMultiScale(gray, faces, 1.1, 4, 0, min, max);
				}
				for (long i = 0; i < faces.size(); i++) {
					Rect r = faces.get(i);
					largest = Math.max(largest, (double) r.width() * r.height());
				}
			}
			return largest / ((double) gray.cols() * gray.rows());
		}
	}
}
