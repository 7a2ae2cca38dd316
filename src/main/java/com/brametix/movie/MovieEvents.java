/*
 * Declares one shared event topic string for the media-sync event.
 */
package com.brametix.movie;

public class MovieEvents {

	static public final String SYNC_MEDIA = "TOPIC_BRAMETIX/MOVIE/SYNC_MEDIA";

}
