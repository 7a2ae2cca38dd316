package com.brametix.entity;

import java.util.Objects;

/**
 * A hit of the image index: an indexed image (a movie thumbnail or an image file) with its
 * similarity to the searched image.
 */
public class IndexEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String docId = "";
	private String filePath = "";
	private String mediaType = "";
	private byte[] imageData;
	/** Similarity to the searched image, 0 (unlike) to 1 (same image). */
	private double score;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	/** Similarity in whole percent, e.g. 87 for a score of 0.866. */
	public int getRealScore() {
		double s = Math.max(0, Math.min(1, score));
		return (int) Math.round(s * 100);
	}

	/** File name with extension. */
	@Override
	public String getDisplayName() {
		return lastSegment(filePath);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof IndexEntity)) {
			return false;
		}
		IndexEntity other = (IndexEntity) obj;
		return Objects.equals(docId, other.docId) && Objects.equals(filePath, other.filePath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(docId, filePath);
	}
}
