package com.brametix.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Network helpers: the browser user agent sent to web pages and the site root of an address.
 */
public class NetworkUtil {

	/** A desktop browser's user agent, for sites that refuse unknown clients. */
	public static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0.0.0 Safari/537.36";

	private NetworkUtil() {
	}

	/**
	 * Scheme, host and port of an http(s) address without a trailing slash:
	 * "https://www.site.com:8080/a/b.html?x=1" gives "https://www.site.com:8080". Any other text gives "".
	 */
	public static String getMainDomainUrl(String url) {
		if(Utils.isEmpty(url)){
			return "";
		}
		try {
			URI uri = new URI(url.trim());
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if(scheme == null || host == null
					|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))){
				return "";
			}
			String domain = scheme.toLowerCase() + "://" + host;
			if(uri.getPort() != -1){
				domain += ":" + uri.getPort();
			}
			return domain;
		} catch (URISyntaxException e) {
			return "";
		}
	}
}
