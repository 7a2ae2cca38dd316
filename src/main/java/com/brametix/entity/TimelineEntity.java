package com.brametix.entity;

import java.util.Objects;

/**
 * One timeline frame of a media file: the thumbnail taken at a moment of the video. Frames are
 * ordered by media id, then by time; a media id and a time name one frame.
 */
public class TimelineEntity extends AMEntity implements Comparable<TimelineEntity> {

	private static final long serialVersionUID = 1L;

	/** docId of the media file. */
	private String mediaId = "";
	private String mediaType = "";
	/** "User" for frames the user added in the player, otherwise generated. */
	private String timelineType = "";
	/** Position in whole seconds. */
	private long thumbTime;
	private byte[] thumbImage;
	private int myRate;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getTimelineType() {
		return timelineType;
	}

	public void setTimelineType(String timelineType) {
		this.timelineType = timelineType;
	}

	/** Position in seconds. */
	public long getThumbTime() {
		return thumbTime;
	}

	public void setThumbTime(long thumbTime) {
		this.thumbTime = thumbTime;
	}

	/** Position in milliseconds, as the player seeks. */
	public long getThumbTimeForPlay() {
		return thumbTime * 1000L;
	}

	/** Position in milliseconds. */
	public long getTimeMs() {
		return thumbTime * 1000L;
	}

	/** Position as "HH:mm:ss", e.g. "01:02:05" for 3725 seconds. */
	public String getThumbTimeStr() {
		long sec = Math.max(0, thumbTime);
		return String.format("%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
	}

	public byte[] getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(byte[] thumbImage) {
		this.thumbImage = thumbImage;
	}

	/** The frame's image (the thumbnail). */
	public byte[] getImageData() {
		return thumbImage;
	}

	public int getMyRate() {
		return myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	@Override
	public String getDisplayName() {
		return getThumbTimeStr();
	}

	@Override
	public int compareTo(TimelineEntity o) {
		int cmp = nvl(mediaId).compareTo(nvl(o.mediaId));
		if(cmp != 0) {
			return cmp;
		}
		return Long.compare(thumbTime, o.thumbTime);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof TimelineEntity)) {
			return false;
		}
		TimelineEntity other = (TimelineEntity) obj;
		return thumbTime == other.thumbTime && Objects.equals(nvl(mediaId), nvl(other.mediaId));
	}

	@Override
	public int hashCode() {
		return Objects.hash(nvl(mediaId), thumbTime);
	}
}
