package com.brametix.entity;

/**
 * A node of the media-folder tree.
 */
public class MyFolder extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String path = "";

	public MyFolder() {
	}

	public MyFolder(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Last segment of the path, e.g. "Movies" for "/data/Movies"; the path itself for a root. */
	@Override
	public String getDisplayName() {
		String name = lastSegment(path);
		return isEmpty(name) ? nvl(path) : name;
	}
}
