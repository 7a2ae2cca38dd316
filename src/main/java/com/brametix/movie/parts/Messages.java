/*
 * Holds the localized text for this package: on first use of the class, NLS.initializeMessages
 * loads the bundle named by BUNDLE_NAME and fills each public static String field from the key
 * with the same name.
 */
package com.brametix.movie.parts;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
	private static final String BUNDLE_NAME = "com.brametix.movie.parts.messages"; //$NON-NLS-1$

	public static String MovieFileGalleryPart_0;
	public static String MovieFileGalleryPart_1;
	public static String MovieFileGalleryPart_2;
	public static String MovieFileGalleryPart_3;
	public static String MovieFileGalleryPart_4;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
	
}
