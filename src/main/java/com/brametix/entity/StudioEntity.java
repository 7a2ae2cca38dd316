/*
 * Holds one studio's name, media group, media type, rating and work count; equality and hashing
 * rest on the name alone, so a set or map keeps one entry per studio name whatever its other
 * fields hold.
 */
package com.brametix.entity;

import java.util.Objects;

/**
 * A studio (maker) of adult titles; named by its studio name.
 */
public class StudioEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String studioName = "";
	/** Media group the studio is listed under, e.g. Censored. */
	private String mediaGroup = "";
	private String mediaType = "";
	/**
	 * Boxed, but its getter turns null into 0, so callers always get a number.
	 */
	private Integer myRate = 0;
	private Integer workCnt = 0;

	public StudioEntity() {
	}

	public StudioEntity(String studioName) {
		this.studioName = studioName;
	}

	public String getStudioName() {
		return studioName;
	}

	public void setStudioName(String studioName) {
		this.studioName = studioName;
	}

	public String getMediaGroup() {
		return mediaGroup;
	}

	public void setMediaGroup(String mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public Integer getMyRate() {
		return myRate == null ? 0 : myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	/** Number of works in the library. */
	public Integer getWorkCnt() {
		return workCnt == null ? 0 : workCnt;
	}

	public void setWorkCnt(int workCnt) {
		this.workCnt = workCnt;
	}

	@Override
	public String getDisplayName() {
		return nvl(studioName);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof StudioEntity)) {
			return false;
		}
		// Media group, media type, rating and count are ignored: a studio named "X" under Censored
		// equals one named "X" with no media group.
		return Objects.equals(nvl(studioName), nvl(((StudioEntity) obj).studioName));
	}

	@Override
	public int hashCode() {
		// Hashes the same nvl'd name that equals compares, so studios that are equal also hash
		// alike.
		return nvl(studioName).hashCode();
	}
}
