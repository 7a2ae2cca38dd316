package com.brametix.corejob.service.moviefile;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.MovieFolderLoader;

/**
 * Brings the stored files of a media folder in line with the files on disk, for jobs that work
 * on a folder: new files are inserted, changed rows updated, vanished ones deleted, the actors
 * of the files saved (the work of {@link MovieFolderLoader}).
 */
public class MovieFolderSync {

	private final MovieFolderLoader loader;

	/**
	 * @param folder the folder; its type is the media type of the files
	 * @param mediaType the media type of the files to read
	 * @param subOpen take the files of the sub-folders too
	 * @param isFreezingMode only read the stored rows, leave the disk alone
	 */
	public MovieFolderSync(MyFileFolder folder, MediaType mediaType, boolean subOpen, boolean isFreezingMode) {
		this.loader = new MovieFolderLoader(folder, mediaType, subOpen, isFreezingMode);
	}

	/**
	 * Syncs the folder (an offline folder and freezing mode only read the stored rows) and
	 * returns its files by path; {@code autoSync} lets new files get their catalogue data.
	 */
	public Map<String, MovieFileEntity> folderDataLoading(IProgressMonitor monitor, boolean autoSync) {
		return loader.folderDataLoading(monitor, autoSync);
	}
}
