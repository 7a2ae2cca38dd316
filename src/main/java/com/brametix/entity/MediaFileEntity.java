package com.brametix.entity;

import java.util.List;

/**
 * A media file (movie or image) with its catalogue information. Actor names, categories and the
 * user's tags are each stored as one text holding a name list (see {@link AMEntity#toList}).
 */
public class MediaFileEntity extends FileTypeEntity {

	private static final long serialVersionUID = 1L;

	private String partNo = "";
	private String title = "";
	private String entName = "";
	private String category = "";
	private String myTag = "";
	private String maker = "";
	private String label = "";
	private String mediaGroup = "";
	private String region = "";
	private String releasedDate = "";
	private String director = "";
	private String desc = "";
	private String refUrl = "";
	private String coverUrl = "";
	private byte[] cover;
	/** Target name of a rename or merge; not part of the catalogue. */
	private String newFileName = "";

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Stored actor list text, e.g. "[\"A\",\"B\"]". */
	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public List<String> getEntNameList() {
		return toList(entName);
	}

	/** Actor names as "~A~B~", "" when there are none. */
	public String getEntNameDisplay() {
		return toTildeText(getEntNameList());
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<String> getCategoryList() {
		return toList(category);
	}

	/** Categories as "~A~B~", "" when there are none. */
	public String getCategoryDisplay() {
		return toTildeText(getCategoryList());
	}

	public String getMyTag() {
		return myTag;
	}

	public void setMyTag(String myTag) {
		this.myTag = myTag;
	}

	public List<String> getMyTagList() {
		return toList(myTag);
	}

	/** The user's tags as "~A~B~", "" when there are none. */
	public String getMyTagDisplay() {
		return toTildeText(getMyTagList());
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMediaGroup() {
		return mediaGroup;
	}

	public void setMediaGroup(String mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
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

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public byte[] getCover() {
		return cover;
	}

	public void setCover(byte[] cover) {
		this.cover = cover;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	/** Title, else part number, else file name. */
	@Override
	public String getDisplayName() {
		if(!isEmpty(title)) {
			return title;
		}
		if(!isEmpty(partNo)) {
			return partNo;
		}
		return getFileName();
	}
}
