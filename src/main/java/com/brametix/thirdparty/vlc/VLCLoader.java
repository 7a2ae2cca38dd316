package com.brametix.thirdparty.vlc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery;

/**
 * Finds the native libvlc (Debian's libvlc in /usr/lib, or a VLC install) through vlcj's
 * NativeDiscovery. The search runs once; later calls give the first answer.
 */
public class VLCLoader {
	private static final Logger logger = LoggerFactory.getLogger(VLCLoader.class);

	private static Boolean loaded;

	private VLCLoader() {
	}

	/**
	 * @return true when libvlc was found and can be used by vlcj
	 */
	public static synchronized boolean load() {
		if (loaded == null) {
			try {
				NativeDiscovery discovery = new NativeDiscovery();
				loaded = discovery.discover();
				if (loaded) {
					logger.info("libvlc found: " + discovery.discoveredPath());
				} else {
					logger.warn("libvlc not found (install vlc / libvlc)");
				}
			} catch (Throwable t) {
				logger.error("libvlc discovery failed", t);
				loaded = Boolean.FALSE;
			}
		}
		return loaded;
	}
}
