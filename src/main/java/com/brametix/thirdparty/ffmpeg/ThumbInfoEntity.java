package com.brametix.thirdparty.ffmpeg;

/**
 * One image thumbnail taken from a video: its order number, the second it was taken at and the
 * image file written.
 */
public class ThumbInfoEntity {
	private int thumbSeq;
	private int thumbTime;
	private String thumbFilePath;

	public int getThumbSeq() {
		return thumbSeq;
	}

	public void setThumbSeq(int thumbSeq) {
		this.thumbSeq = thumbSeq;
	}

	/**
	 * @return position in the video, in seconds
	 */
	public int getThumbTime() {
		return thumbTime;
	}

	public void setThumbTime(int thumbTime) {
		this.thumbTime = thumbTime;
	}

	public String getThumbFilePath() {
		return thumbFilePath;
	}

	public void setThumbFilePath(String thumbFilePath) {
		this.thumbFilePath = thumbFilePath;
	}

	@Override
	public String toString() {
		return "ThumbInfoEntity [thumbSeq=" + thumbSeq + ", thumbTime=" + thumbTime + ", thumbFilePath=" + thumbFilePath + "]";
	}
}
