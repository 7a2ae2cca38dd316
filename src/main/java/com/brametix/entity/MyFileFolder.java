package com.brametix.entity;

import java.io.File;

import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;

/**
 * A registered media folder or one of its sub-folders, with the rules the loader applies to its
 * files (part numbers, nation, media group, actor folder names).
 */
public class MyFileFolder extends MyFolder implements Cloneable {

	private static final long serialVersionUID = 1L;

	/** MediaType name of the files in the folder, e.g. "Movie". */
	private String type = "";
	/** The registered folder this one lies under; null for a registered folder itself. */
	private MyFileFolder rootFolder;
	private String volumeSN = "";
	private boolean networkDrive;
	/** Set for the tree's special nodes (Total, Virtual); null for a plain folder. */
	private DriveStatus driveStatus;
	/** -1 turns part-number handling and auto sync off for the folder. */
	private int usePartNo;
	/** NationType text given to the files, for folders without part numbers. */
	private String folderNationType = "";
	/** FolderMediaGroupType name given to the files; None keeps each file's own. */
	private String folderMediaGroupType = "";
	/** FolderNameType name; Actor means the folder names are actor names. */
	private String folderNameType = "";
	/** Load the files of the sub-folders too. */
	private boolean subOpen;

	public MyFileFolder() {
	}

	public MyFileFolder(String path, String type) {
		super(path);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The folder's media type; null when the type is not a MediaType name. */
	public MediaType getMediaType() {
		if(isEmpty(type)) {
			return null;
		}
		try {
			return MediaType.valueOf(type.trim());
		} catch(IllegalArgumentException e) {
			return null;
		}
	}

	/** The registered folder this one lies under; the folder itself when it is registered. */
	public MyFileFolder getRootFolder() {
		return rootFolder == null ? this : rootFolder;
	}

	public void setRootFolder(MyFileFolder rootFolder) {
		this.rootFolder = rootFolder;
	}

	public String getVolumeSN() {
		return volumeSN;
	}

	public void setVolumeSN(String volumeSN) {
		this.volumeSN = volumeSN;
	}

	public boolean isNetworkDrive() {
		return networkDrive;
	}

	public void setNetworkDrive(boolean networkDrive) {
		this.networkDrive = networkDrive;
	}

	/**
	 * The special status of a tree node, else Offline when the folder cannot be reached now, else
	 * the stored status (null for a folder that is online).
	 */
	public DriveStatus getDriveStatus() {
		if(driveStatus == DriveStatus.Total || driveStatus == DriveStatus.Virtual) {
			return driveStatus;
		}
		if(isEmpty(getPath()) || !new File(getPath()).isDirectory()) {
			return DriveStatus.Offline;
		}
		return driveStatus;
	}

	public void setDriveStatus(DriveStatus driveStatus) {
		this.driveStatus = driveStatus;
	}

	public int getUsePartNo() {
		return usePartNo;
	}

	public void setUsePartNo(int usePartNo) {
		this.usePartNo = usePartNo;
	}

	public String getFolderNationType() {
		return folderNationType;
	}

	public void setFolderNationType(String folderNationType) {
		this.folderNationType = folderNationType;
	}

	public String getFolderMediaGroupType() {
		return folderMediaGroupType;
	}

	public void setFolderMediaGroupType(String folderMediaGroupType) {
		this.folderMediaGroupType = folderMediaGroupType;
	}

	public String getFolderNameType() {
		return folderNameType;
	}

	public void setFolderNameType(String folderNameType) {
		this.folderNameType = folderNameType;
	}

	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}

	/** Name of the folder itself, e.g. "Movies" for "/data/Movies". */
	public String getFolderName() {
		return super.getDisplayName();
	}

	/** A copy with the same settings, so a job can work on it while the tree changes the original. */
	public MyFileFolder copy() {
		try {
			return (MyFileFolder) clone();
		} catch(CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
