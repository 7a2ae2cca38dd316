/*
 * Creates a missing thumbnail image for each media file and stores it in the database. runSync
 * takes the files from the shared map whose thumbnail is null and processes them one at a time
 * with progress and cancel checks. The face detection type decides the route: None uses a plain
 * capture, any other value asks the JavaCV service to detect faces of that type. Both routes
 * request a single image and persist the first one returned.
 */
package com.brametix.movie.job.sync;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.logger.Log;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.nls.AMMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageThumbSyncJob extends AbstractSyncJob {

    private final static Logger logger = LoggerFactory.getLogger(ImageThumbSyncJob.class);

    /**
     * Both constructors overwrite this default.
     */
    FaceDetectType detectType = FaceDetectType.MaleOrFemale;

    public ImageThumbSyncJob(MediaType mediaType, FaceDetectType detectType, List<MovieFileEntity> movieFileList) {
        super(mediaType);
        this.detectType = detectType;
        // Loads the targets now, so no folder scan happens in run.
        setSyncTargetList(movieFileList);
    }

    public ImageThumbSyncJob(List<MyFileFolder> folderList, FaceDetectType detectType) {
        // The media type comes from the current preferences; the folders are scanned when the job
        // runs.
        super(AMPropService.getInstance().getMediaType(), folderList);
        this.detectType = detectType;
    }

    @Override
    protected IStatus runSync(IProgressMonitor monitor) {
        Collection<MovieFileEntity> mediaList = getMediaFileList();
        List<MovieFileEntity> syncList = new ArrayList<>();

        for (MovieFileEntity myFile : mediaList) {
            if (myFile.getThumb() == null) {
                syncList.add(myFile);
            }
        }

        logger.debug(new StringBuilder("ImageThumbSyncJob:").append(syncList.size()).toString());

        // The progress total counts only files lacking a thumbnail, for example 3 of 10 files
        // gives a total of 3.
        monitor.beginTask(AMMessages.Create_thumbnail, syncList.size());

        for (MovieFileEntity myFile : syncList) {
            monitor.setTaskName(AMMessages.Create_thumbnail + ".." + ": " + myFile.getFileName());

            if (monitor.isCanceled()) {
                // Returns without calling monitor.done, unlike the normal exit below.
                return Status.CANCEL_STATUS;
            }

            try {
                if(detectType == FaceDetectType.None) {
                    ffmpegThumbCreate(myFile);
                } else {
                    openCVThumbCreate(myFile);
                }
                
            } catch (Exception e) {
                Log.sendError(e.getMessage() + " - " + myFile.getFilePath());
                logger.error("", e);

            } finally {
                // In a finally block, so failed files still advance the progress bar.
                monitor.worked(1);
            }

        }

        monitor.done();
        return Status.OK_STATUS;
    }

    private void openCVThumbCreate(MovieFileEntity myFile) throws Exception {
        // Requests one thumbnail; an empty result is reported as a failure, whereas a null image
        // is silently skipped.
        List<TimelineEntity> thumbList = JavaCVService.getInstance().getImageThumb(mediaType, myFile.getFilePath(), detectType, 1);

        if (!thumbList.isEmpty()) {
            TimelineEntity entity = thumbList.get(0);
            if (entity.getThumbImage() != null) {
                myFile.setThumb(entity.getThumbImage());

                AMDB.getMovieFileDB().updateMovieFileThumb(myFile);
            }
        } else {
            logger.debug(new StringBuilder("thumb null : ").append(myFile.getFilePath()).toString());
            Log.sendError(new StringBuilder(String.valueOf(AMMessages.Failed_thumbnail)).append(" : ").append(myFile.getFilePath()).toString());
        }
    }

    /**
     * Same request with detection forced to None; an empty result here is not reported.
     */
    private void ffmpegThumbCreate(MovieFileEntity myFile) throws Exception {
        List<TimelineEntity> thumbList = JavaCVService.getInstance().getImageThumb(mediaType, myFile.getFilePath(), FaceDetectType.None, 1);

        if (!thumbList.isEmpty()) {
            TimelineEntity tEntity = thumbList.get(0);
            byte[] thumb = tEntity.getThumbImage();
            if (thumb != null) {
                myFile.setThumb(thumb);
                AMDB.getMovieFileDB().updateMovieFileThumb(myFile);
            }
        }
    }
}
