/*
 * Holds a user-made group's id, name and media type, and names the group by its name alone when it
 * is shown.
 */
package com.brametix.entity;

/**
 * A group the user made to collect files.
 */
public class MyGroupEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private String groupName = "";
	private String mediaType = "";

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	public String getDisplayName() {
		// The id and media type are left out, so two groups with the same name show the same text.
		return nvl(groupName);
	}
}
