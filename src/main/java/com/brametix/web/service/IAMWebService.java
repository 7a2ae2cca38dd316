package com.brametix.web.service;

/**
 * The program's local web server, as the e4 context offers it.
 */
public interface IAMWebService {

	/** True while the local pages can be served. */
	boolean isServerStarted();

	/** "http://127.0.0.1:port" of the running server; "" when it does not run. */
	String getBaseUrl();

	/** Ends the server (when the program closes). */
	void stop();
}
