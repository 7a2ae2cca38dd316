package com.brametix.entity;

/**
 * An actor or actress, with the profile the catalogue sync fills in.
 */
public class ActorEntity extends EntEntity {

	private static final long serialVersionUID = 1L;

	private String desc = "";
	private String refUrl = "";
	/** Where the profile image was found on the web. */
	private String entImageUrl = "";
	/** Origin or date of the row, e.g. "BRAMETIX" for actors added by hand. */
	private String flag = "";
	/** New id for a rename: the row found by the current id gets this one. */
	private String newEntId = "";

	public ActorEntity() {
	}

	/** An actor known only by name; the name is also the id. */
	public ActorEntity(String entName) {
		setEntId(entName);
		setEntName(entName);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getEntImageUrl() {
		return entImageUrl;
	}

	public void setEntImageUrl(String entImageUrl) {
		this.entImageUrl = entImageUrl;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getNewEntId() {
		return newEntId;
	}

	public void setNewEntId(String newEntId) {
		this.newEntId = newEntId;
	}

	@Override
	public String toString() {
		return "ActorEntity[entId=" + getEntId() + ", entName=" + getEntName() + ", entType=" + getEntType()
				+ ", entGubun=" + getEntGubun() + ", entNation=" + getEntNation() + "]";
	}
}
