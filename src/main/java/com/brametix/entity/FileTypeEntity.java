package com.brametix.entity;

import java.io.File;
import java.util.Objects;

/**
 * A file of the library. Its key is the file path: two entities for the same path are equal.
 * File name, extension and folder are taken from the path.
 */
public class FileTypeEntity extends AMEntity implements IFileEntity {

	private static final long serialVersionUID = 1L;

	private String docId = "";
	private String filePath = "";
	/** Name without extension; follows the path unless set afterwards. */
	private String fileName = "";
	private long fileSize;
	private String fileUUID = "";

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	/** Also sets the file name to the path's base name. */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		this.fileName = baseName(filePath);
	}

	/** File name without folder and extension, e.g. "a" for "/movies/a.mp4". */
	public String getFileName() {
		if(isEmpty(fileName)) {
			return baseName(filePath);
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Extension without the dot, e.g. "mp4"; "" when the name has none. */
	public String getFileExt() {
		String name = lastSegment(filePath);
		int idx = name.lastIndexOf('.');
		return idx <= 0 ? "" : name.substring(idx + 1);
	}

	/** Folder of the file, e.g. "/movies" for "/movies/a.mp4"; "" when the path has none. */
	public String getDirPath() {
		if(filePath == null) {
			return "";
		}
		int idx = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		if(idx == -1) {
			return "";
		}
		return idx == 0 ? filePath.substring(0, 1) : filePath.substring(0, idx);
	}

	/** Size in bytes; when none is stored, the size of the file on disk (0 if it is missing). */
	public Long getFileSize() {
		if(fileSize <= 0 && !isEmpty(filePath)) {
			File file = new File(filePath);
			if(file.isFile()) {
				return file.length();
			}
		}
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** Size for tables, e.g. "512 B", "1.5 KB", "700.2 MB", "1.4 GB". */
	public String getFileSizeStr() {
		double size = getFileSize();
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int unit = 0;
		while(size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		if(unit == 0) {
			return (long) size + " " + units[unit];
		}
		return String.format("%.1f %s", size, units[unit]);
	}

	public String getFileUUID() {
		return fileUUID;
	}

	public void setFileUUID(String fileUUID) {
		this.fileUUID = fileUUID;
	}

	@Override
	public String getDisplayName() {
		return getFileName();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof FileTypeEntity)) {
			return false;
		}
		return Objects.equals(filePath, ((FileTypeEntity) obj).filePath);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(filePath);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + filePath + "]";
	}

	static String baseName(String path) {
		String name = lastSegment(path);
		int idx = name.lastIndexOf('.');
		return idx <= 0 ? name : name.substring(0, idx);
	}
}
