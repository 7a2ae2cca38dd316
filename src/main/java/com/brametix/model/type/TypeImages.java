package com.brametix.model.type;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Loads the icons of the type enums (flags, grouping icons) from the bundle's icons folder and
 * keeps them in JFace's shared registry. Callers must not dispose them.
 */
final class TypeImages {

	private static final String PLUGIN_ID = "com.brametix.movie";
	private static final String ICONS_DIR = "icons/";

	private TypeImages(){
	}

	/** The icon at icons/path, or null when there is no bundle or no such file. */
	static Image get(String path){
		String key = ICONS_DIR + path;
		URL url;
		try {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			url = bundle == null ? null : FileLocator.find(bundle, new Path(key), null);
		} catch (RuntimeException e) {
			// No OSGi platform running.
			url = null;
		}
		if(url == null) return null;
		ImageRegistry registry = JFaceResources.getImageRegistry();
		Image image = registry.get(key);
		if(image == null){
			image = ImageDescriptor.createFromURL(url).createImage(false);
			if(image != null) registry.put(key, image);
		}
		return image;
	}
}
