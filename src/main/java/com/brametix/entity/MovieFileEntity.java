package com.brametix.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;

/**
 * A movie, TV or adult video file of the library with its catalogue and probe information.
 * <p>
 * The sync state lives in the director field: empty means not synced, {@link #FORCE_SYNC} means
 * marked synced by the user, anything else came from a catalogue sync.
 */
public class MovieFileEntity extends MediaFileEntity implements IMovieEntity {

	private static final long serialVersionUID = 1L;

	/** Director value of a file the user marked as synced by hand. */
	public static final String FORCE_SYNC = "FORCE_SYNC";

	/** Path prefix of a wish-list entry that has no file yet, e.g. "Virtual:ABC-123". */
	private static final String VIRTUAL_PREFIX = "Virtual:";

	private static final Pattern TRAILING_NO = Pattern.compile("(\\d+)$");

	private String mediaType = "";
	private Integer myRate = 0;
	private int netRate;
	private byte[] thumb;
	/** SubTitleType name: Has, CanSync, None, ... */
	private String subTitle = "";
	/** Part of a split movie ("A", "CD2", ...) or Full. */
	private String partGubun = "";
	private int seasonNo;
	/** Running time from the catalogue, in seconds. */
	private int videoLength;
	/** Running time probed from the file, in seconds. */
	private long videoLengthFile;
	private int viewCnt;
	private String viewDate = "";
	private String regDate = "";
	private String fileDate = "";
	private String fileHash = "";
	/** Registered media folder the file was found under. */
	private String folderPath = "";
	private String volumeSN = "";
	private String newFilePath = "";
	private String makerUrl = "";
	/** The user's groups, stored as a name list. */
	private String myGroup = "";
	private String metaTitle = "";
	private String metaComment = "";
	private String metaEncoder = "";
	private String metaAudioCodec = "";
	private String metaVideoCodec = "";
	private String metaScreenSize = "";
	private String metaCreationTime = "";

	/** Marks a row changed in the tables or by a sync, so that it gets saved. */
	private boolean updatable;
	/** Stands for several files of one part number in the gallery. */
	private boolean group;
	/** Number of files the grouped entry stands for. */
	private int subFileCnt = 1;
	/** Actors of the last catalogue sync, for saving the actor rows. */
	private List<ActorEntity> actorList = new ArrayList<>();

	@Override
	public String getMediaType() {
		return mediaType;
	}

	/** MediaType name, e.g. "Adult". */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	public Integer getMyRate() {
		return myRate == null ? 0 : myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	/** True when the user rated the file at all. */
	public boolean isFav() {
		return getMyRate() > 0;
	}

	/** Checking gives the favourite rate 6 unless the file is rated; unchecking clears the rate. */
	public void setFav(boolean fav) {
		if(!fav) {
			myRate = 0;
		} else if(getMyRate() == 0) {
			myRate = 6;
		}
	}

	public int getNetRate() {
		return netRate;
	}

	public void setNetRate(int netRate) {
		this.netRate = netRate;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	@Override
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/** True when a subtitle file lies next to the movie file. */
	public boolean hasSubTitle() {
		return SubTitleType.Has.name().equals(subTitle);
	}

	public String getPartGubun() {
		return partGubun;
	}

	public void setPartGubun(String partGubun) {
		this.partGubun = partGubun;
	}

	/**
	 * Number of the part: "CD2" or "2" give 2, a single letter "B" gives 2; 0 for a whole movie
	 * ("Full") or no part.
	 */
	public int getPartGubunNo() {
		if(isEmpty(partGubun)) {
			return 0;
		}
		String gubun = partGubun.trim();
		Matcher m = TRAILING_NO.matcher(gubun);
		if(m.find()) {
			try {
				return Integer.parseInt(m.group(1));
			} catch(NumberFormatException e) {
				return 0;
			}
		}
		if(gubun.length() == 1 && Character.isLetter(gubun.charAt(0))) {
			char c = Character.toUpperCase(gubun.charAt(0));
			if(c >= 'A' && c <= 'Z') {
				return c - 'A' + 1;
			}
		}
		return 0;
	}

	public int getSeasonNo() {
		return seasonNo;
	}

	public void setSeasonNo(int seasonNo) {
		this.seasonNo = seasonNo;
	}

	@Override
	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	public Long getVideoLengthFile() {
		return videoLengthFile;
	}

	public void setVideoLengthFile(long videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}

	public int getViewCnt() {
		return viewCnt;
	}

	public void setViewCnt(int viewCnt) {
		this.viewCnt = viewCnt;
	}

	public String getViewDate() {
		return viewDate;
	}

	public void setViewDate(String viewDate) {
		this.viewDate = viewDate;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getVolumeSN() {
		return volumeSN;
	}

	public void setVolumeSN(String volumeSN) {
		this.volumeSN = volumeSN;
	}

	public String getNewFilePath() {
		return newFilePath;
	}

	public void setNewFilePath(String newFilePath) {
		this.newFilePath = newFilePath;
	}

	public String getMakerUrl() {
		return makerUrl;
	}

	public void setMakerUrl(String makerUrl) {
		this.makerUrl = makerUrl;
	}

	/** Stored group list text. */
	public String getMyGroup() {
		return myGroup;
	}

	public void setMyGroup(String myGroup) {
		this.myGroup = myGroup;
	}

	public void setMyGroup(List<String> myGroupList) {
		this.myGroup = toJson(myGroupList);
	}

	public List<String> getMyGroupList() {
		return toList(myGroup);
	}

	public String getMetaTitle() {
		return metaTitle;
	}

	public void setMetaTitle(String metaTitle) {
		this.metaTitle = metaTitle;
	}

	public String getMetaComment() {
		return metaComment;
	}

	public void setMetaComment(String metaComment) {
		this.metaComment = metaComment;
	}

	public String getMetaEncoder() {
		return metaEncoder;
	}

	public void setMetaEncoder(String metaEncoder) {
		this.metaEncoder = metaEncoder;
	}

	public String getMetaAudioCodec() {
		return metaAudioCodec;
	}

	public void setMetaAudioCodec(String metaAudioCodec) {
		this.metaAudioCodec = metaAudioCodec;
	}

	public String getMetaVideoCodec() {
		return metaVideoCodec;
	}

	public void setMetaVideoCodec(String metaVideoCodec) {
		this.metaVideoCodec = metaVideoCodec;
	}

	public String getMetaScreenSize() {
		return metaScreenSize;
	}

	public void setMetaScreenSize(String metaScreenSize) {
		this.metaScreenSize = metaScreenSize;
	}

	public String getMetaCreationTime() {
		return metaCreationTime;
	}

	public void setMetaCreationTime(String metaCreationTime) {
		this.metaCreationTime = metaCreationTime;
	}

	/** Video codec and screen size as probed, e.g. "h264 1920x1080"; "" before probing. */
	public String getCodec() {
		StringBuilder sb = new StringBuilder();
		if(!isEmpty(metaVideoCodec)) {
			sb.append(metaVideoCodec.trim());
		}
		if(!isEmpty(metaScreenSize)) {
			if(sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(metaScreenSize.trim());
		}
		return sb.toString();
	}

	public boolean getUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public int getSubFileCnt() {
		return subFileCnt;
	}

	public void setSubFileCnt(int subFileCnt) {
		this.subFileCnt = subFileCnt;
	}

	public List<ActorEntity> getActorList() {
		return actorList;
	}

	public void addActor(ActorEntity actor) {
		if(actor != null && !actorList.contains(actor)) {
			actorList.add(actor);
		}
	}

	public void clearActor() {
		actorList.clear();
	}

	/** A wish-list entry without a file (its path is "Virtual:" plus the part number). */
	@Override
	public boolean isVirtual() {
		String path = getFilePath();
		return path != null && path.startsWith(VIRTUAL_PREFIX);
	}

	/** True when the file is on disk right now (false offline and for wish-list entries). */
	public boolean isExist() {
		return !isVirtual() && !isEmpty(getFilePath()) && new File(getFilePath()).exists();
	}

	/** Synced when a director is set, the catalogue's or {@link #FORCE_SYNC}. */
	public boolean isSync() {
		return !isEmpty(getDirector());
	}

	public boolean isForceSync() {
		return FORCE_SYNC.equals(getDirector());
	}

	/** Drops a hand-set sync mark so the file syncs again; a catalogue director stays. */
	public void resetForceSync() {
		if(isForceSync()) {
			setDirector("");
		}
	}

	/** File name with extension, e.g. "a.mp4". */
	public String getFileFullName() {
		String ext = getFileExt();
		return isEmpty(ext) ? getFileName() : getFileName() + "." + ext;
	}

	/** Path without the extension, e.g. "/movies/a" for "/movies/a.mp4". */
	public String getFilePathExceptExt() {
		String path = nvl(getFilePath());
		String ext = getFileExt();
		return isEmpty(ext) ? path : path.substring(0, path.length() - ext.length() - 1);
	}

	/**
	 * Gallery caption for the given sort: the new file name while one is set (e.g. the episode
	 * names previewed for TV); else the file name when sorted by name, the size in front when
	 * sorted by size; otherwise the part number for adult files and the title for others, the
	 * file name when neither is known.
	 */
	public String getDisplayName(SortType sortType) {
		if(!isEmpty(getNewFileName())) {
			return getNewFileName();
		}
		if(sortType == SortType.FileName) {
			return getFileName();
		}
		String name;
		if(MediaType.Adult.name().equals(mediaType) && !isEmpty(getPartNo())) {
			name = getPartNo();
		} else {
			name = getDisplayName();
		}
		if(sortType == SortType.FileSize) {
			return "[" + getFileSizeStr() + "] " + name;
		}
		return name;
	}
}
