package com.brametix.corejob.helper;

import com.brametix.model.type.MediaType;

/**
 * Media type checks of the file tools.
 */
public final class MovieUtil {

	private MovieUtil() {
	}

	/** True for the video libraries (Movie, TV, Adult), whose files the video tools can open. */
	public static boolean isMovieType(MediaType mediaType) {
		return mediaType == MediaType.Movie || mediaType == MediaType.TV || mediaType == MediaType.Adult;
	}
}
