package com.brametix.thirdparty.core;

/**
 * What ffprobe reports about one video file: codecs, screen size, length in whole seconds and the
 * container tags (encoder, title, creation time). A value the file does not carry is "".
 */
public class VideoInfoEntity {
	private String videoCodec = "";
	private String audioCodec = "";
	private String screenSize = "";
	private long duration;
	private String encoder = "";
	private String title = "";
	private String creation_time = "";

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = nvl(videoCodec);
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = nvl(audioCodec);
	}

	/**
	 * @return width x height of the first video stream, e.g. "1920x1080"
	 */
	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = nvl(screenSize);
	}

	/**
	 * @return length in seconds, 0 when unknown
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getEncoder() {
		return encoder;
	}

	public void setEncoder(String encoder) {
		this.encoder = nvl(encoder);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = nvl(title);
	}

	/**
	 * @return the container's creation time as written in the file, never null
	 */
	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = nvl(creation_time);
	}

	private static String nvl(String s) {
		return s == null ? "" : s.trim();
	}

	@Override
	public String toString() {
		return "VideoInfoEntity [videoCodec=" + videoCodec + ", audioCodec=" + audioCodec + ", screenSize=" + screenSize
				+ ", duration=" + duration + ", encoder=" + encoder + ", title=" + title + ", creation_time="
				+ creation_time + "]";
	}
}
