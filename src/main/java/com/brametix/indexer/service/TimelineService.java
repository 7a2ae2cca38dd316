package com.brametix.indexer.service;

import com.brametix.dbs.IDBConnection.DBType;
import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.opencv.entity.VerySlowException;

/**
 * The store of timeline frames per media file, in the AMDB table {@code timeline}: one row a
 * frame, keyed by the file's docId (mediaId), the frame's kind and its time in seconds, with the
 * jpg of the frame.
 * <p>
 * Two kinds of frames: "Auto" frames, taken every N seconds by {@link #getTimelineThumb}, and
 * "User" frames, the bookmarks the user adds in the player. Deleting a file's timeline (to build
 * it anew or because the file was deleted) removes its Auto frames only; bookmarks of files that
 * are gone are hidden by {@link #checkTimelineEntity} and removed by {@link #optimizeTimeline}.
 */
public class TimelineService {
	private static final Logger logger = LoggerFactory.getLogger(TimelineService.class);

	/** Size of a timeline frame (the picture keeps its aspect ratio inside it). */
	public static final int THUMB_TIMELINE_WIDTH = JavaCVService.TIMELINE_WIDTH;
	public static final int THUMB_TIMELINE_HEIGHT = JavaCVService.TIMELINE_HEIGHT;

	public static final String TYPE_AUTO = "Auto";
	public static final String TYPE_USER = "User";

	/** Video codec value that marks a file whose frames can't be taken in reasonable time. */
	public static final String SLOW_CODEC = "SLOW";

	/** Bookmarks a page of {@link #getUserTimelineList} holds. */
	public static final int USER_TIMELINE_PAGE_SIZE = 500;

	private static final String COLUMNS = "mediaId, timelineType, thumbTime, mediaType, thumbImage";

	private static TimelineService instance;

	private TimelineService() {
	}

	public static synchronized TimelineService getInstance() {
		if(instance == null) {
			instance = new TimelineService();
		}
		return instance;
	}

	/** All frames of a media file (Auto and User), in time order; empty for an unknown docId. */
	public List<TimelineEntity> search(String docId) {
		if(isEmpty(docId)) {
			return new ArrayList<>();
		}
		return query("SELECT " + COLUMNS + " FROM timeline WHERE mediaId = ? ORDER BY thumbTime, timelineType", docId);
	}

	/** All frames of the file, see {@link #search(String)}. */
	public List<TimelineEntity> search(MovieFileEntity entity) {
		return entity == null ? new ArrayList<>() : search(entity.getDocId());
	}

	/**
	 * Takes a frame of the video every {@code timelineSec} seconds (see
	 * JavaCVService.getTimelineThumbBySec) and returns them as Auto frames of the file, not yet
	 * stored. Gives an empty list for a virtual or missing file, for a file marked SLOW and when
	 * the video can't be read. When frames take too long the file is marked SLOW (its video codec
	 * is set to "SLOW" and saved), so that later runs skip it.
	 */
	public List<TimelineEntity> getTimelineThumb(MovieFileEntity entity, long timelineSec) {
		List<TimelineEntity> list = new ArrayList<>();
		if(entity == null || entity.isVirtual() || isEmpty(entity.getFilePath()) || !new File(entity.getFilePath()).isFile()) {
			return list;
		}
		if(SLOW_CODEC.equals(entity.getMetaVideoCodec())) {
			logger.info("timeline skipped, file is marked SLOW: {}", entity.getFilePath());
			return list;
		}
		try {
			list = JavaCVService.getInstance().getTimelineThumbBySec(entity.getFilePath(), timelineSec);
		} catch(VerySlowException e) {
			logger.warn("timeline frames too slow, file marked SLOW: {}", e.getMessage());
			entity.setMetaVideoCodec(SLOW_CODEC);
			AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
			return new ArrayList<>();
		} catch(UncheckedIOException e) {
			logger.warn("timeline frames can't be taken from {}: {}", entity.getFilePath(), e.getCause().getMessage());
			return new ArrayList<>();
		}
		for(TimelineEntity t : list) {
			t.setMediaId(entity.getDocId());
			t.setMediaType(entity.getMediaType());
			t.setTimelineType(TYPE_AUTO);
		}
		return list;
	}

	/**
	 * Stores frames of the file (new ones are added, a frame of the same kind at the same second
	 * is replaced). A frame's media id and type default to the file's; frames without an image
	 * are left out. Nothing is stored for a file without docId.
	 */
	public void updateTimelineIndex(MovieFileEntity entity, List<TimelineEntity> list) {
		if(entity == null || list == null || list.isEmpty()) {
			return;
		}
		if(isEmpty(entity.getDocId())) {
			logger.warn("timeline not stored, the file has no docId: {}", entity.getFilePath());
			return;
		}
		Jdbc.inTransaction(DBType.AMDB, con -> {
			for(TimelineEntity t : list) {
				if(t == null || t.getThumbImage() == null) {
					continue;
				}
				if(isEmpty(t.getMediaId())) {
					t.setMediaId(entity.getDocId());
				}
				if(isEmpty(t.getMediaType())) {
					t.setMediaType(entity.getMediaType());
				}
				if(isEmpty(t.getTimelineType())) {
					t.setTimelineType(TYPE_AUTO);
				}
				Jdbc.update(con, "MERGE INTO timeline (" + COLUMNS + ") KEY (mediaId, timelineType, thumbTime) VALUES (?, ?, ?, ?, ?)",
						t.getMediaId(), t.getTimelineType(), t.getThumbTime(), nvl(t.getMediaType()), t.getThumbImage());
			}
			return null;
		});
	}

	/** Stores one frame of the file, e.g. a bookmark the user added; see the list form. */
	public void updateTimelineIndex(MovieFileEntity entity, TimelineEntity timeline) {
		if(timeline != null) {
			updateTimelineIndex(entity, Collections.singletonList(timeline));
		}
	}

	/**
	 * Deletes one frame. Without a kind, the frames of every kind at that second of that file go.
	 */
	public void deleteIndex(TimelineEntity entity) {
		if(entity == null || isEmpty(entity.getMediaId())) {
			return;
		}
		if(isEmpty(entity.getTimelineType())) {
			Jdbc.update(DBType.AMDB, "DELETE FROM timeline WHERE mediaId = ? AND thumbTime = ?",
					entity.getMediaId(), entity.getThumbTime());
		} else {
			Jdbc.update(DBType.AMDB, "DELETE FROM timeline WHERE mediaId = ? AND timelineType = ? AND thumbTime = ?",
					entity.getMediaId(), entity.getTimelineType(), entity.getThumbTime());
		}
	}

	/** Deletes the file's generated timeline, as {@link #deleteMediaTimeline(String)}. */
	public void deleteIndex(MovieFileEntity entity) {
		if(entity != null) {
			deleteMediaTimeline(entity.getDocId());
		}
	}

	/** Deletes the Auto frames of a media file; the user's bookmarks stay. */
	public void deleteMediaTimeline(String docId) {
		if(isEmpty(docId)) {
			return;
		}
		Jdbc.update(DBType.AMDB, "DELETE FROM timeline WHERE mediaId = ? AND timelineType = ?", docId, TYPE_AUTO);
	}

	/** Number of media files that have a generated timeline. */
	public int getTimelineTotalCount() {
		return (int) Jdbc.count(DBType.AMDB, "SELECT COUNT(DISTINCT mediaId) FROM timeline WHERE timelineType = ?", TYPE_AUTO);
	}

	/**
	 * The user's bookmarks (User frames) of a media type, newest first, one page of
	 * {@link #USER_TIMELINE_PAGE_SIZE}; a page number below 1 gives all of them.
	 * @param mediaType MediaType name, e.g. "Adult"
	 */
	public List<TimelineEntity> getUserTimelineList(String mediaType, int pageNum) {
		String sql = "SELECT " + COLUMNS + " FROM timeline WHERE timelineType = ? AND mediaType = ? ORDER BY regDate DESC, mediaId, thumbTime"
				+ Jdbc.limitSql(pageNum, USER_TIMELINE_PAGE_SIZE);
		return query(sql, Jdbc.pageParams(new Object[] { TYPE_USER, nvl(mediaType) }, pageNum, USER_TIMELINE_PAGE_SIZE));
	}

	/**
	 * Checks frames against the library before they are shown: frames whose media file is no
	 * longer in the library or not on disk are taken out of the list (the store keeps them, see
	 * {@link #optimizeTimeline}); the others take their file's rating (myRate).
	 */
	public void checkTimelineEntity(List<TimelineEntity> list) {
		if(list == null || list.isEmpty()) {
			return;
		}
		Map<String, MediaFile> files = new HashMap<>();
		for(Iterator<TimelineEntity> it = list.iterator(); it.hasNext();) {
			TimelineEntity t = it.next();
			String mediaId = nvl(t.getMediaId());
			if(!files.containsKey(mediaId)) {
				files.put(mediaId, findMediaFile(mediaId));
			}
			MediaFile file = files.get(mediaId);
			if(file == null) {
				it.remove();
			} else {
				t.setMyRate(file.myRate);
			}
		}
	}

	/**
	 * Removes every frame (bookmarks too) of media files that are no longer in the library or
	 * whose file is not on disk. Run it only with all drives online: a file on an offline drive
	 * counts as gone.
	 * @throws OperationCanceledException when the monitor is cancelled; frames removed so far stay
	 *         removed
	 */
	public void optimizeTimeline(IProgressMonitor monitor) {
		IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
		List<String> mediaIds = Jdbc.strings(DBType.AMDB, "SELECT DISTINCT mediaId FROM timeline ORDER BY mediaId");
		pm.beginTask("타임라인 최적화", mediaIds.size());
		int removed = 0;
		for(String mediaId : mediaIds) {
			if(pm.isCanceled()) {
				throw new OperationCanceledException();
			}
			pm.subTask(mediaId);
			if(findMediaFile(mediaId) == null) {
				removed += Jdbc.update(DBType.AMDB, "DELETE FROM timeline WHERE mediaId = ?", mediaId);
			}
			pm.worked(1);
		}
		logger.info("timeline optimised: {} media checked, {} frames removed", mediaIds.size(), removed);
		pm.done();
	}

	/** The library file with this docId that exists on disk, or null. */
	private MediaFile findMediaFile(String docId) {
		if(isEmpty(docId)) {
			return null;
		}
		List<MediaFile> files = Jdbc.query(DBType.AMDB, "SELECT filePath, myRate FROM movie_file WHERE docId = ?",
				rs -> new MediaFile(rs.getString(1), rs.getInt(2)), docId);
		for(MediaFile f : files) {
			if(f.filePath != null && new File(f.filePath).exists()) {
				return f;
			}
		}
		return null;
	}

	private List<TimelineEntity> query(String sql, Object... params) {
		return Jdbc.query(DBType.AMDB, sql, rs -> {
			TimelineEntity t = new TimelineEntity();
			t.setMediaId(rs.getString("mediaId"));
			t.setTimelineType(rs.getString("timelineType"));
			t.setThumbTime(rs.getLong("thumbTime"));
			t.setMediaType(rs.getString("mediaType"));
			t.setThumbImage(rs.getBytes("thumbImage"));
			return t;
		}, params);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/** Path and rating of a library file. */
	private static final class MediaFile {
		final String filePath;
		final int myRate;

		MediaFile(String filePath, int myRate) {
			this.filePath = filePath;
			this.myRate = myRate;
		}
	}
}
