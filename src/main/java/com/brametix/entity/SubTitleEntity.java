package com.brametix.entity;

import java.io.Serializable;

/**
 * A subtitle file of the catalogue, offered for download for a part number.
 */
public class SubTitleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String partNo = "";
	/** Name without extension. */
	private String fileName = "";
	/** Extension without the dot, e.g. "smi". */
	private String fileExt = "";
	/** Size in bytes. */
	private long fileSize;

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** File name with extension, e.g. "ABC-123.smi". */
	public String getFullName() {
		if(fileExt == null || fileExt.isEmpty()) {
			return fileName;
		}
		return fileName + "." + fileExt;
	}
}
