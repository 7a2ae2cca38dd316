package com.brametix.web.util;

import com.brametix.core.web.WebBridge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helpers for web lookups from the program.
 */
public class AMWebUtil {

	private AMWebUtil() {
	}

	/**
	 * A local page that shows the image, to save it or drag it into a web image search. The
	 * image is read at once (the caller may delete the file right after). "" when the file can't
	 * be read or the local server does not run.
	 */
	public static String getSearchUrlByImage(File file) {
		if(file == null || !file.isFile()) {
			return "";
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			String base = WebBridge.getBaseUrl();
			if(data.length == 0 || base.isEmpty()) {
				return "";
			}
			return base + "/imagesearch?id=" + ParamContext.getInstance().keep(data);
		} catch(IOException e) {
			return "";
		}
	}
}
