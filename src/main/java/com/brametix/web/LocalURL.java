package com.brametix.web;

import com.brametix.core.web.WebBridge;
import com.brametix.web.util.ParamContext;

/**
 * Addresses of the program's own local pages (served by {@link WebBridge} on 127.0.0.1).
 */
public class LocalURL {

	private LocalURL() {
	}

	/**
	 * The live view of the files ParamContext holds now: the list is kept under a number that
	 * the address carries, so a later change of the shared list does not change this page.
	 */
	public static String getLiveView() {
		long id = ParamContext.getInstance().keep(ParamContext.getInstance().getMovieFileList());
		return WebBridge.getBaseUrl() + "/live?id=" + id;
	}

	/**
	 * The actor image page. The address already has a query, so callers append
	 * "&url=...&urlType=file|url" or "&urlType=none&entName=...".
	 */
	public static String getActorImageChangeUrl() {
		return WebBridge.getBaseUrl() + "/actorimage?t=" + System.nanoTime();
	}

	/** The page shown in place of the preview player when VLC can't be loaded. */
	public static String getVlcDownload() {
		return WebBridge.getBaseUrl() + "/vlc";
	}
}
