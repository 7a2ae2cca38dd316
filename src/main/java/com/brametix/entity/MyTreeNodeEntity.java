package com.brametix.entity;

import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;

/**
 * A virtual node of the folder tree that stands for a view of the data rather than a folder,
 * e.g. one actor, category or maker (data type plus the name in subDataType), or all titles that
 * have subtitles.
 */
public class MyTreeNodeEntity extends MyFolder {

	private static final long serialVersionUID = 1L;

	private ReportDataType dataType;
	/** The actor, category or maker name the node stands for. */
	private String subDataType = "";
	private MediaType mediaType;
	/** The node lists all titles that have subtitles. */
	private boolean subTitleAllType;

	public ReportDataType getDataType() {
		return dataType;
	}

	public void setDataType(ReportDataType dataType) {
		this.dataType = dataType;
	}

	public String getSubDataType() {
		return subDataType;
	}

	public void setSubDataType(String subDataType) {
		this.subDataType = subDataType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isSubTitleAllType() {
		return subTitleAllType;
	}

	public void setSubTitleAllType(boolean subTitleAllType) {
		this.subTitleAllType = subTitleAllType;
	}

	/** The name the node stands for, else the node's path. */
	@Override
	public String getDisplayName() {
		return isEmpty(subDataType) ? super.getDisplayName() : subDataType;
	}
}
