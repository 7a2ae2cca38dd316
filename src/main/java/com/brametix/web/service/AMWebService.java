package com.brametix.web.service;

import com.brametix.core.web.WebBridge;

/**
 * IAMWebService on {@link WebBridge}: making it starts the local server.
 */
public class AMWebService implements IAMWebService {

	public AMWebService() {
		WebBridge.start();
	}

	@Override
	public boolean isServerStarted() {
		return WebBridge.isStarted();
	}

	@Override
	public String getBaseUrl() {
		return WebBridge.isStarted() ? WebBridge.getBaseUrl() : "";
	}

	@Override
	public void stop() {
		WebBridge.stop();
	}
}
