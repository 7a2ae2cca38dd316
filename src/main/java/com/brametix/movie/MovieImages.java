/*
 * Each constant names an icon path under the plugin's icons folder. The enum turns that path into
 * a platform URI, an ImageDescriptor located through the OSGi bundle, or an SWT Image. Images are
 * created on first request and kept in the shared JFace image registry under the relative path as
 * key, so later calls for the same constant get the registered instance.
 */
package com.brametix.movie;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public enum MovieImages
{
	IMDB("etc/IMDb-icon32.png"),
	NationGroup("etc/group.png"),
	PLAY("player/play.png"), 
	PAUSE("player/pause.png"), 
	VOLUME_ON("player/vol_medium.png"), 
	VOLUME_MUTE("player/vol_mute.png"),
	;
	
	private static final String PLUGIN_ID = "com.brametix.movie";
	private static final String ICONS_DIR = "icons/";
	
	private final String name;
	
	MovieImages(String name)
	{
		this.name = name;
	}
	
	public String getImageURI()
	{
		// For IMDB this gives "platform:/plugin/com.brametix.movie/icons/etc/IMDb-icon32.png".
		return new StringBuilder("platform:/plugin/").append(PLUGIN_ID).append("/").append(ICONS_DIR).append(name).toString();
	}
	
	public ImageDescriptor getDescriptor()
	{
		URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(ICONS_DIR+ name), null);
		return ImageDescriptor.createFromURL(url);
	}
	
	/**
	 * The registry key is the relative path alone, so two constants with the same path would share
	 * one image.
	 */
	public Image getImage()
	{
		try
		{
			ImageRegistry lRegistry = JFaceResources.getImageRegistry();
			Image outImage = lRegistry.get(name);
			if (outImage == null)
			{
				// Only a cache miss loads from the bundle, and the new image is registered so it
				// is not created again.
				outImage = createImage(name);
				lRegistry.put(name, outImage);
			}
			return outImage;
		}
		catch (NullPointerException e)
		{
			// A NullPointerException anywhere in the lookup gives a fresh 1x1 image that is not
			// put in the registry.
			return new Image(null, 1, 1);
		}
	}
	private static Image createImage(String inName)
	{
		// If locating the bundle entry throws, the missing-image descriptor is used instead.
		ImageDescriptor lDescriptor = null;
		try
		{
			URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(ICONS_DIR + inName), null);
			lDescriptor = ImageDescriptor.createFromURL(url);
		}
		catch (Exception e)
		{
			lDescriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		return lDescriptor.createImage();
	}
}
