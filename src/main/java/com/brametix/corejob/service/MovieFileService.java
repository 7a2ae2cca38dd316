package com.brametix.corejob.service;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.brametix.corejob.service.moviefile.MovieFolderSync;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;

/**
 * Loading the media files of a folder for the tools (video cut, video merge).
 */
public class MovieFileService {

	private static final MovieFileService INSTANCE = new MovieFileService();

	private MovieFileService() {
	}

	public static MovieFileService getInstance() {
		return INSTANCE;
	}

	/**
	 * The files of a folder by path, after bringing the stored rows in line with the disk (see
	 * {@link MovieFolderSync}).
	 */
	public Map<String, MovieFileEntity> loadFolderFile(MediaType mediaType, MyFileFolder folder, boolean subOpen,
			boolean isFreezingMode, boolean autoSync, IProgressMonitor monitor) {
		return new MovieFolderSync(folder, mediaType, subOpen, isFreezingMode).folderDataLoading(monitor, autoSync);
	}
}
