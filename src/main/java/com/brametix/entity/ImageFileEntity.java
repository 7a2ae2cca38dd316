package com.brametix.entity;

/**
 * An image file: a cover candidate from a folder or the web, or an image of the image library.
 */
public class ImageFileEntity extends MediaFileEntity {

	private static final long serialVersionUID = 1L;

	/** True for a row of the image library, false for a loose file or a web image. */
	private boolean dbData;

	public boolean isDBData() {
		return dbData;
	}

	public void setDBData(boolean dbData) {
		this.dbData = dbData;
	}
}
