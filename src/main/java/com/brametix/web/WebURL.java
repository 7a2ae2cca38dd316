package com.brametix.web;

import com.brametix.core.web.WebBridge;
import com.brametix.model.type.MediaType;
import com.brametix.web.util.ParamContext;

/**
 * Addresses of the local pages that show an entity or a search: the entity goes by the number
 * ParamUtils/WebBridge.setParamEntity gave it (pId).
 */
public class WebURL {

	private WebURL() {
	}

	/**
	 * The sync search page for one file. encodedFilePath is already URL-encoded. The files
	 * ParamContext holds now go with the page (kept under a number).
	 */
	public static String getSyncUrl(MediaType mediaType, String encodedFilePath) {
		long id = ParamContext.getInstance().keep(ParamContext.getInstance().getMovieFileList());
		return WebBridge.getBaseUrl() + "/sync?mediaType=" + mediaType.name() + "&list=" + id
				+ "&filePath=" + (encodedFilePath == null ? "" : encodedFilePath);
	}

	/**
	 * The table of the entity's titles: dbType "MediaDB" lists the catalogue, "AMDB" the
	 * user's files.
	 */
	public static String getWebTableView(String mediaType, long pId, String dbType) {
		return WebBridge.getBaseUrl() + "/table?mediaType=" + mediaType + "&pId=" + pId + "&dbType=" + dbType;
	}

	/**
	 * The timeline view of the entity's files: each file with its timeline frames. With
	 * onlyWithTimeline, files that have no frames yet are only counted, not listed.
	 */
	public static String getWebTimelineView(String mediaType, long pId, String dbType, boolean onlyWithTimeline) {
		return WebBridge.getBaseUrl() + "/timeline?mediaType=" + mediaType + "&pId=" + pId + "&dbType=" + dbType
				+ "&only=" + onlyWithTimeline;
	}
}
