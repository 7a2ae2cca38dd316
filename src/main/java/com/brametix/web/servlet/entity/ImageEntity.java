package com.brametix.web.servlet.entity;

/**
 * An image a local page offers (the actor image page lists them): its bytes and a caption.
 * The page names it by the ParamContext key it is stored under.
 */
public class ImageEntity {

	private final byte[] imgData;
	private final String caption;

	public ImageEntity(byte[] imgData, String caption) {
		this.imgData = imgData;
		this.caption = caption == null ? "" : caption;
	}

	public byte[] getImgData() {
		return imgData;
	}

	public String getCaption() {
		return caption;
	}
}
