package com.brametix.model.type;

/**
 * Which image a file gallery item shows: the cover, the video thumbnail, or the cover with the
 * thumbnail as fallback. Stored by name().
 */
public enum ImageViewType {
	Cover("Cover"),
	Thumbnail("Thumbnail"),
	CoverAndThumb("Cover + Thumbnail");

	private final String display;

	ImageViewType(String display){
		this.display = display;
	}

	/** Label shown in the view-type combo. */
	public String getDisplay(){
		return display;
	}
}
