package com.brametix.javacv.service;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.javacv.ffmpeg.FFMpeg;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.type.MediaType;
import com.brametix.opencv.entity.VerySlowException;
import com.brametix.thirdparty.core.VideoInfoEntity;
import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video work on ffmpeg: reading a file's info, the preview clip, thumbnails (optionally picked by
 * face detection) and the timeline frames taken every N seconds.
 */
public class JavaCVService {
	private static final Logger logger = LoggerFactory.getLogger(JavaCVService.class);

	/** Default gap between two timeline frames, in seconds. */
	public static final long TIMELINE_EXTRACT_SEC = 60L;

	/** Thumbnail box (the picture keeps its aspect ratio inside it). */
	public static final int THUMB_WIDTH = 450;
	public static final int THUMB_HEIGHT = 340;
	/** Timeline frame box. */
	public static final int TIMELINE_WIDTH = 320;
	public static final int TIMELINE_HEIGHT = 240;
	/** Length of the preview clip, in seconds. */
	public static final int MOVIE_THUMB_DURATION = 30;
	/** A timeline frame that takes longer than this (ms) marks the file as very slow. */
	public static final long SLOW_FRAME_MS = 15000L;
	/** Meta comment of a file whose video info is read; the folder load does not probe it again. */
	public static final String META_MARK = "7.7.40";
	/** Frames looked at for each thumbnail wanted when faces are searched. */
	private static final int FACE_CANDIDATES_PER_THUMB = 4;
	private static final int FACE_CANDIDATES_MIN = 8;

	private static JavaCVService instance;

	private JavaCVService() {
	}

	public static synchronized JavaCVService getInstance() {
		if (instance == null) {
			instance = new JavaCVService();
		}
		return instance;
	}

	/**
	 * A new ffmpeg wrapper on the ffmpeg found now.
	 */
	public FFMpeg getFFMpeg() {
		return new FFMpeg(FFMpegLibChecker.getFFMpegFilePath());
	}

	public VideoInfoEntity getVideoInfo(String filePath) throws IOException {
		return getFFMpeg().getVideoInfo(filePath);
	}

	/**
	 * Copies the probed values into the entity and marks it with {@link #META_MARK} in its meta
	 * comment, the mark by which the folder load knows the file's info is read. A value is copied
	 * only when it is not empty and differs from the stored one, so a probe that misses a field
	 * never clears it; a creation time on 1970-01-01 counts as missing. Saving is left to the caller.
	 * @return true when the info is read (the probe gave a length or a screen size), the entity then
	 *         being marked and to be saved; false, with nothing copied, when it gave neither
	 */
	public static boolean settingVideoInfo(MovieFileEntity entity, VideoInfoEntity videoInfo) {
		if (entity == null || videoInfo == null) return false;
		String screenSize = videoInfo.getScreenSize();
		if (videoInfo.getDuration() == 0 && (screenSize == null || screenSize.isEmpty())) return false;
		if (differs(videoInfo.getVideoCodec(), entity.getMetaVideoCodec())) {
			entity.setMetaVideoCodec(videoInfo.getVideoCodec());
		}
		if (differs(videoInfo.getAudioCodec(), entity.getMetaAudioCodec())) {
			entity.setMetaAudioCodec(videoInfo.getAudioCodec());
		}
		if (differs(videoInfo.getScreenSize(), entity.getMetaScreenSize())) {
			entity.setMetaScreenSize(videoInfo.getScreenSize());
		}
		if (videoInfo.getDuration() != 0 && videoInfo.getDuration() != length(entity)) {
			entity.setVideoLengthFile(videoInfo.getDuration());
		}
		if (differs(videoInfo.getEncoder(), entity.getMetaEncoder())) {
			entity.setMetaEncoder(videoInfo.getEncoder());
		}
		if (differs(videoInfo.getTitle(), entity.getMetaTitle())) {
			entity.setMetaTitle(videoInfo.getTitle());
		}
		String creationTime = videoInfo.getCreation_time();
		if (creationTime.startsWith("1970-01-01")) {
			creationTime = "";
		}
		if (differs(creationTime, entity.getMetaCreationTime())) {
			entity.setMetaCreationTime(creationTime);
		}
		entity.setMetaComment(META_MARK);
		return true;
	}

	private static boolean differs(String probed, String stored) {
		return probed != null && !probed.isEmpty() && !Objects.equals(probed, stored);
	}

	private static long length(MovieFileEntity entity) {
		Number len = entity.getVideoLengthFile();
		return len == null ? 0 : len.longValue();
	}

	/**
	 * Writes the file's preview clip (MOVIE_THUMB_DURATION seconds, from the middle, or from the
	 * start for videos under two minutes) where AppDirDescriptor puts it, unless it exists. A file
	 * without a stored length is probed first and its info saved.
	 */
	public void createMovieThumb(MovieFileEntity entity) throws Exception {
		if (entity == null || entity.isVirtual() || entity.getFilePath() == null || entity.getFilePath().isEmpty()) {
			return;
		}
		File thumbFile = new File(AppDirDescriptor.getInstance().getMovieThumbFilePath(entity));
		if (thumbFile.exists()) {
			return;
		}
		FFMpeg ffmpeg = getFFMpeg();
		String movieFilePath = entity.getFilePath();
		long duration = length(entity);
		if (duration == 0) {
			VideoInfoEntity videoInfo = ffmpeg.getVideoInfo(movieFilePath);
			duration = videoInfo.getDuration();
			if (settingVideoInfo(entity, videoInfo)) {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
			}
		}
		long startTime = duration < 120 ? 0 : duration / 2;
		try {
			ffmpeg.createMovieThumb(movieFilePath, thumbFile.getPath(), startTime, MOVIE_THUMB_DURATION, THUMB_WIDTH, THUMB_HEIGHT);
		} catch (IOException e) {
			thumbFile.delete();
			throw e;
		}
		if (!thumbFile.isFile() || thumbFile.length() == 0) {
			thumbFile.delete();
			throw new IOException("preview clip is empty: " + movieFilePath);
		}
	}

	/**
	 * Takes up to thumbCount thumbnails from the video. The frames are spread over the first half
	 * of the video (the first 90% for Adult media); a single thumbnail is taken at a quarter.
	 * With a face type, more frames are looked at and those showing the largest face are kept, in
	 * time order; frames without a face are left out, so the list may be empty. Female works like
	 * MaleOrFemale: there is no gender model. When OpenCV can't run here, frames are taken as with
	 * None.
	 */
	public List<TimelineEntity> getImageThumb(MediaType mediaType, String filePath, FaceDetectType detectType, int thumbCount) throws IOException {
		List<TimelineEntity> list = new ArrayList<>();
		if (filePath == null || thumbCount < 1) return list;
		FFMpeg ffmpeg = getFFMpeg();
		long durationMs = ffmpeg.getVideoInfo(filePath).getDuration() * 1000L;
		double share = mediaType == MediaType.Adult ? 0.9 : 0.5;

		boolean faces = detectType != null && detectType != FaceDetectType.None;
		if (faces && !FaceDetector.isAvailable()) {
			logger.warn("OpenCV face detection not available here; thumbnails are taken without it");
			faces = false;
		}

		if (!faces) {
			for (long timeMs : spread(durationMs, share, thumbCount)) {
				byte[] image = grab(ffmpeg, filePath, timeMs, THUMB_WIDTH, THUMB_HEIGHT, 0);
				if (image != null) list.add(newTimeline(timeMs, image));
			}
			return list;
		}

		int candidates = Math.max(FACE_CANDIDATES_MIN, thumbCount * FACE_CANDIDATES_PER_THUMB);
		List<double[]> scored = new ArrayList<>();		// {score, index}
		List<TimelineEntity> frames = new ArrayList<>();
		File tmp = File.createTempFile("brametix-thumb-", ".jpg");
		try {
			for (long timeMs : spread(durationMs, share, candidates)) {
				try {
					ffmpeg.grabFrame(filePath, tmp.getPath(), timeMs, THUMB_WIDTH, THUMB_HEIGHT, 0);
				} catch (IOException e) {
					logger.debug("no frame at " + timeMs + " ms: " + e.getMessage());
					continue;
				}
				double score = FaceDetector.largestFaceShare(tmp);
				if (score > 0) {
					scored.add(new double[] { score, frames.size() });
					frames.add(newTimeline(timeMs, Files.readAllBytes(tmp.toPath())));
				}
			}
		} finally {
			tmp.delete();
		}
		scored.sort(Comparator.comparingDouble((double[] s) -> s[0]).reversed());
		for (int i = 0; i < scored.size() && i < thumbCount; i++) {
			list.add(frames.get((int) scored.get(i)[1]));
		}
		list.sort(Comparator.comparingLong(TimelineEntity::getThumbTime));
		return list;
	}

	/**
	 * Takes one frame every timelineSec seconds over the whole video (the first at 1 s, since the
	 * very first frame is often black).
	 * @throws VerySlowException when one frame takes longer than SLOW_FRAME_MS
	 * @throws UncheckedIOException when the file can't be read
	 */
	public List<TimelineEntity> getTimelineThumbBySec(String filePath, long timelineSec) throws VerySlowException {
		List<TimelineEntity> list = new ArrayList<>();
		long stepMs = Math.max(1, timelineSec) * 1000L;
		try {
			FFMpeg ffmpeg = getFFMpeg();
			long durationMs = ffmpeg.getVideoInfo(filePath).getDuration() * 1000L;
			if (durationMs <= 0) return list;
			for (long timeMs = Math.min(1000L, durationMs / 2); timeMs < durationMs; timeMs = (timeMs < stepMs ? stepMs : timeMs + stepMs)) {
				byte[] image;
				try {
					image = grab(ffmpeg, filePath, timeMs, TIMELINE_WIDTH, TIMELINE_HEIGHT, SLOW_FRAME_MS);
				} catch (InterruptedIOException e) {
					throw new VerySlowException("frame at " + timeMs + " ms took over " + SLOW_FRAME_MS + " ms: " + filePath, e);
				}
				if (image != null) list.add(newTimeline(timeMs, image));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}

	/**
	 * count points in the first share of the video: share*length/count apart, starting one step
	 * in; a single point lies at a quarter. Without a known length: one point at 0.
	 */
	private static List<Long> spread(long durationMs, double share, int count) {
		List<Long> times = new ArrayList<>();
		if (durationMs <= 0) {
			times.add(0L);
			return times;
		}
		if (count == 1) {
			times.add(durationMs / 4);
			return times;
		}
		long unit = Math.round(durationMs * share / count);
		for (int i = 1; i <= count; i++) {
			times.add(Math.min(unit * i, Math.max(0, durationMs - 500)));
		}
		return times;
	}

	/**
	 * @return the jpg bytes of the frame, null when the video has no frame there
	 * @throws InterruptedIOException when a timeout was given and passed
	 */
	private static byte[] grab(FFMpeg ffmpeg, String filePath, long timeMs, int width, int height, long timeoutMs) throws IOException {
		File tmp = File.createTempFile("brametix-frame-", ".jpg");
		try {
			ffmpeg.grabFrame(filePath, tmp.getPath(), timeMs, width, height, timeoutMs);
			return Files.readAllBytes(tmp.toPath());
		} catch (InterruptedIOException e) {
			throw e;
		} catch (IOException e) {
			logger.debug("no frame at " + timeMs + " ms: " + e.getMessage());
			return null;
		} finally {
			tmp.delete();
		}
	}

	private static TimelineEntity newTimeline(long timeMs, byte[] image) {
		TimelineEntity entity = new TimelineEntity();
		entity.setThumbTime(Math.round(timeMs / 1000.0));
		entity.setThumbImage(image);
		entity.setTimelineType("Auto");
		return entity;
	}
}
