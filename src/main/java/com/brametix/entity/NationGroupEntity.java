package com.brametix.entity;

import java.util.Objects;

/**
 * A nation of the actors of a media type and the tab group it is shown under. A row is named by
 * its media type and nation name.
 */
public class NationGroupEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String mediaType = "";
	private String nationName = "";
	private String nationGroup = "";
	/** Number of actors of the nation. */
	private Integer countNo = 0;
	private int sortNo;
	private String icon = "";
	private String description = "";
	/** Marks a row changed in the table, so that it gets saved. */
	private boolean updatable;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getNationName() {
		return nationName;
	}

	public void setNationName(String nationName) {
		this.nationName = nationName;
	}

	public String getNationGroup() {
		return nationGroup;
	}

	public void setNationGroup(String nationGroup) {
		this.nationGroup = nationGroup;
	}

	public Integer getCountNo() {
		return countNo == null ? 0 : countNo;
	}

	public void setCountNo(int countNo) {
		this.countNo = countNo;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	/** Sort number as text, for the table. */
	public String getSortNoStr() {
		return String.valueOf(sortNo);
	}

	/** Takes the edited text; anything but a whole number leaves the sort number as it is. */
	public void setSortNoStr(String sortNoStr) {
		if(sortNoStr == null) {
			return;
		}
		try {
			this.sortNo = Integer.parseInt(sortNoStr.trim());
		} catch(NumberFormatException e) {
			// not a number: keep the old value
		}
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	@Override
	public String getDisplayName() {
		return isEmpty(nationName) ? nvl(nationGroup) : nationName;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof NationGroupEntity)) {
			return false;
		}
		NationGroupEntity other = (NationGroupEntity) obj;
		return Objects.equals(nvl(mediaType), nvl(other.mediaType)) && Objects.equals(nvl(nationName), nvl(other.nationName));
	}

	@Override
	public int hashCode() {
		return Objects.hash(nvl(mediaType), nvl(nationName));
	}
}
