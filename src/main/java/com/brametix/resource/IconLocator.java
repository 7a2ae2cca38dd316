package com.brametix.resource;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Finds the icons under the bundle's <code>icons/</code> folder and keeps one shared {@link Image}
 * per path. Inside OSGi the icon is found through the bundle (FileLocator); outside OSGi (plain
 * JUnit) the same path is read from the class path. A missing icon never throws: the descriptor is
 * JFace's missing-image descriptor.
 */
public final class IconLocator {

	public static final String PLUGIN_ID = "com.brametix.movie";
	public static final String ICONS_DIR = "icons/";

	/** Shared images by path; disposed with their display. */
	private static final Map<String, Image> images = new HashMap<>();

	private IconLocator() {
	}

	/**
	 * The URL of an icon, or null when it exists neither in the bundle nor on the class path.
	 * @param path path under icons/, e.g. "common/actor.png"
	 */
	public static URL find(String path) {
		String full = ICONS_DIR + path;
		try {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			if(bundle != null) {
				URL url = FileLocator.find(bundle, new Path(full), null);
				if(url != null) {
					return url;
				}
			}
		} catch (RuntimeException | LinkageError e) {
			// Not running inside OSGi: fall through to the class path.
		}
		ClassLoader loader = IconLocator.class.getClassLoader();
		return loader == null ? ClassLoader.getSystemResource(full) : loader.getResource(full);
	}

	/** A new descriptor for the icon; the missing-image descriptor when it can't be found. */
	public static ImageDescriptor getDescriptor(String path) {
		URL url = find(path);
		if(url == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return ImageDescriptor.createFromURL(url);
	}

	/** True when the icon exists. */
	public static boolean exists(String path) {
		return find(path) != null;
	}

	/**
	 * The shared image of an icon, created once per path and disposed with the display. Callers must
	 * not dispose it.
	 */
	public static synchronized Image getImage(String path) {
		Image image = images.get(path);
		if(image != null && !image.isDisposed()) {
			return image;
		}
		Display display = getDisplay();
		image = getDescriptor(path).createImage(false, display);
		if(image == null) {
			image = ImageDescriptor.getMissingImageDescriptor().createImage(display);
		}
		if(images.isEmpty()) {
			display.disposeExec(IconLocator::disposeAll);
		}
		images.put(path, image);
		return image;
	}

	static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	private static synchronized void disposeAll() {
		for(Image image : images.values()) {
			if(!image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
	}
}
