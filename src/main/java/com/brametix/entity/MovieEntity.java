package com.brametix.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A title of the catalogue (movie, TV episode or adult title), whether or not the user has a file
 * of it. Actor names and categories are stored as name lists ("~A~B~" in the catalogue). A title
 * is named by its media type, part number (or title when it has none), season and episode.
 */
public class MovieEntity extends AMEntity implements IMovieEntity {

	private static final long serialVersionUID = 1L;

	private String partNo = "";
	private String title = "";
	private String entName = "";
	private String category = "";
	private String maker = "";
	private String label = "";
	private String director = "";
	private String mediaType = "";
	private String mediaGroup = "";
	private String region = "";
	private String releasedDate = "";
	private String refUrl = "";
	private String coverUrl = "";
	private byte[] cover;
	private String desc = "";
	private String subTitle = "";
	private Integer myRate = 0;
	private int seasonNo;
	private int episodeNo;
	/** Running time in seconds. */
	private int videoLength;
	/** True when the full detail page has been read, not just a search hit. */
	private boolean detail;
	/** The user has a file of this title (set while listing). */
	private boolean hasFile;
	/** The title is on the user's wish list (set while listing). */
	private boolean virtual;
	/** Actors found by the sync, with their profiles. */
	private List<ActorEntity> actorList = new ArrayList<>();

	@Override
	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Stored actor list text. */
	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	@Override
	public List<String> getEntNameList() {
		return toList(entName);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public List<String> getCategoryList() {
		return toList(category);
	}

	@Override
	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	@Override
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	public String getMediaGroup() {
		return mediaGroup;
	}

	public void setMediaGroup(String mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	@Override
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String getReleasedDate() {
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	@Override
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

	/** True when a cover image is stored. */
	public boolean isHasCover() {
		return cover != null;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	@Override
	public Integer getMyRate() {
		return myRate == null ? 0 : myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	public int getSeasonNo() {
		return seasonNo;
	}

	public void setSeasonNo(int seasonNo) {
		this.seasonNo = seasonNo;
	}

	public int getEpisodeNo() {
		return episodeNo;
	}

	public void setEpisodeNo(int episodeNo) {
		this.episodeNo = episodeNo;
	}

	@Override
	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	public boolean isDetail() {
		return detail;
	}

	public void setDetail(boolean detail) {
		this.detail = detail;
	}

	public boolean isHasFile() {
		return hasFile;
	}

	public void setHasFile(boolean hasFile) {
		this.hasFile = hasFile;
	}

	@Override
	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public List<ActorEntity> getActorList() {
		return actorList;
	}

	public void setActorList(List<ActorEntity> actorList) {
		this.actorList = actorList == null ? new ArrayList<>() : actorList;
	}

	/** Title, else part number. */
	@Override
	public String getDisplayName() {
		return isEmpty(title) ? nvl(partNo) : title;
	}

	/** The part number names a title; a title without one is named by its title. */
	private String key() {
		return isEmpty(partNo) ? "T:" + nvl(title) : "P:" + partNo;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof MovieEntity)) {
			return false;
		}
		MovieEntity other = (MovieEntity) obj;
		return seasonNo == other.seasonNo && episodeNo == other.episodeNo
				&& Objects.equals(nvl(mediaType), nvl(other.mediaType))
				&& key().equals(other.key());
	}

	@Override
	public int hashCode() {
		return Objects.hash(nvl(mediaType), key(), seasonNo, episodeNo);
	}
}
