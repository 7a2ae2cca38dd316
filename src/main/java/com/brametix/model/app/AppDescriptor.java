package com.brametix.model.app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Program-wide settings that do not belong to the user's preferences. The web settings come from
 * {@code web.properties} in the data folder, keys {@code unLockCode} and {@code urlSubTitleBase};
 * without that file there are none (getWebEntity() is null).
 */
public class AppDescriptor {

	public static final String WEB_FILE_NAME = "web.properties";

	private static final AppDescriptor INSTANCE = new AppDescriptor();

	private WebEntity webEntity;
	private boolean webLoaded;

	private AppDescriptor(){
	}

	public static AppDescriptor getInstance(){
		return INSTANCE;
	}

	/** The web settings, read once on first use; null when they can't be read. */
	public synchronized WebEntity getWebEntity(){
		if(!webLoaded){
			webEntity = readWebEntity();
			webLoaded = true;
		}
		return webEntity;
	}

	/** Reads the web settings again. */
	public synchronized void webEntityRefresh(){
		webEntity = readWebEntity();
		webLoaded = true;
	}

	private static WebEntity readWebEntity(){
		File file = new File(AppDirDescriptor.getInstance().getHomeDirPath(), WEB_FILE_NAME);
		if(!file.isFile()) return null;
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		return new WebEntity(props.getProperty("unLockCode", "").trim(), props.getProperty("urlSubTitleBase", "").trim());
	}
}
