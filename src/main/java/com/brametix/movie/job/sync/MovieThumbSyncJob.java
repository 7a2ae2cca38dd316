/*
 * Creates preview thumbnails for media files that lack one, with progress and cancellation
 * reported to an Eclipse monitor. A first pass keeps files whose thumbnail path does not exist,
 * and a second pass generates each one through JavaCVService.
 */
package com.brametix.movie.job.sync;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.logger.Log;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.nls.AMMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MovieThumbSyncJob extends AbstractSyncJob {
	public MovieThumbSyncJob(List<MyFileFolder> folderList) {
		// The media type comes from the preference service when the job is constructed, not from a
		// fixed value.
		super(AMPropService.getInstance().getMediaType(), folderList);
	}

	@Override
	protected IStatus runSync(IProgressMonitor monitor) {
		Collection<MovieFileEntity> mediaList = getMediaFileList();
		List<MovieFileEntity> syncList = new ArrayList<MovieFileEntity>();
		// Filtering comes before beginTask, so the total counts only missing thumbnails; 10 files
		// with 3 existing thumbnails gives a total of 7.
		for (MovieFileEntity myFile : mediaList) {
			String thumbPath = AppDirDescriptor.getInstance().getMovieThumbFilePath(myFile);
			File thumbFile = new File(thumbPath);
			if(!thumbFile.exists()) {
				syncList.add(myFile);
			}
		}
		monitor.beginTask(AMMessages.Create_movie_preview, syncList.size());
		for(MovieFileEntity myFile : syncList) {
			// Returns without calling done, and thumbnails already created stay on disk.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.setTaskName(AMMessages.Create_movie_preview + "..: " + myFile.getFileName());
			try {
				JavaCVService.getInstance().createMovieThumb(myFile);
			} catch (Exception e) {
				// A failure is logged with the file path and the loop goes on, and finally counts
				// the file as worked either way.
				Log.sendError(e.getMessage() + " - " + myFile.getFilePath());
				e.printStackTrace();
			} finally {
				monitor.worked(1);
			}
		}
		monitor.done();
		return Status.OK_STATUS;
	}

}
