/*
 * Reads a movie file's metadata through an ffmpeg wrapper and renders thumbnail files for it. A
 * single lazily created instance checks the ffmpeg binary the first time it is built. getFFMpeg
 * then wraps the binary path the checker reports. Probing and thumb methods pass the probe result
 * through settingVideoInfo, which copies changed values onto the entity. Failures are logged and
 * surface as false or an empty path, never as exceptions, except in the deprecated image-thumb
 * method.
 */
package com.brametix.movie.ffmpeg;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.type.MediaType;
import com.brametix.thirdparty.core.VideoInfoEntity;
import com.brametix.thirdparty.ffmpeg.FFMpeg;
import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;
import com.brametix.thirdparty.ffmpeg.ThumbInfoEntity;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;
import com.brametix.util.time.BenchmarkTimer;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFMpegService {
	
	private static final Logger logger = LoggerFactory.getLogger(FFMpegService.class);
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FFMpegService instance;
	/**
	 * Passed to FFMpeg.createMovieThumb as the clip duration argument, alongside the width and
	 * height below.
	 */
	public static int VIDEO_THUMB_DURATION = 30;			// THUMB DURATION
	public static int THUMB_SIZE_WIDTH = 450;
	public static int THUMB_SIZE_HEIGHT = 340;
		
	/**
	 * FFMpegLibChecker.checkFile runs only when the instance is first created. An IOException from
	 * it is only logged, so callers still get a usable instance.
	 */
	public static FFMpegService getInstance() {
		if (instance == null) {
			instance = new FFMpegService();
			try {
				FFMpegLibChecker.checkFile();
			} catch (IOException e) {
				logger.error("FFMPEG file error",e);
			}
		}
		return instance;
	}

	/**
	 * Builds a new wrapper on each call, reading the binary path from the checker each time.
	 */
	public FFMpeg getFFMpeg() {
		String ffmpegPath = FFMpegLibChecker.getFFMpegFilePath();
		return new FFMpeg(ffmpegPath);
	}
	
	/**
	 * Returns true only when the probe changed at least one entity field. Saving the entity is
	 * left to the caller. A null or virtual entity gives false, and any exception is logged by
	 * message only and also gives false.
	 */
	public boolean fillVideoInfo(MovieFileEntity movieEntity) {
		if (movieEntity == null || movieEntity.isVirtual()) return false;
		
		String filePath = movieEntity.getFilePath();
		
		try {
			FFMpeg ffmpeg = FFMpegService.getInstance().getFFMpeg();
			VideoInfoEntity info = ffmpeg.getVideoInfo(filePath);
			
			return settingVideoInfo(movieEntity,info);
		} catch(Exception ioe) {
			logger.error(ioe.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Each field is overwritten only when the probed value differs and is non-empty, so an empty
	 * probe never clears a stored value. For example, a stored codec "h264" stays when the probe
	 * reports "". A duration of 0 is likewise ignored.
	 */
	private boolean settingVideoInfo(MovieFileEntity entity, VideoInfoEntity videoInfo) {
		boolean updated = false;
		
		// video codec
		if (!Objects.equal(videoInfo.getVideoCodec(), entity.getMetaVideoCodec()) && Utils.isNotEmpty(videoInfo.getVideoCodec())) {
			entity.setMetaVideoCodec(videoInfo.getVideoCodec());
			updated = true;
		}
		
		// audio codec
		if (!Objects.equal(videoInfo.getAudioCodec(), entity.getMetaAudioCodec()) && Utils.isNotEmpty(videoInfo.getAudioCodec())) {
			entity.setMetaAudioCodec(videoInfo.getAudioCodec());
			updated = true;
		}
		
		// screen size
		if (!Objects.equal(videoInfo.getScreenSize(), entity.getMetaScreenSize()) && Utils.isNotEmpty(videoInfo.getScreenSize())) {
			entity.setMetaScreenSize(videoInfo.getScreenSize());
			updated = true;
		}
		
		if (!Objects.equal(videoInfo.getDuration(), entity.getVideoLengthFile()) && videoInfo.getDuration() != 0) {
			entity.setVideoLengthFile(videoInfo.getDuration());
			updated = true;
		}
		
		// meta encoder
		if (!Objects.equal(videoInfo.getEncoder(), entity.getMetaEncoder()) && Utils.isNotEmpty(videoInfo.getEncoder())) {
			entity.setMetaEncoder(videoInfo.getEncoder());
			updated = true;
		}
		
		// meta title
		if (!Objects.equal(videoInfo.getTitle(), entity.getMetaTitle()) && Utils.isNotEmpty(videoInfo.getTitle())) {
			entity.setMetaTitle(videoInfo.getTitle());
			updated = true;
		}
		
		// meta creation time
		String creationTime = videoInfo.getCreation_time();
		// An epoch-start timestamp is treated as no creation time and blanked, so the check below
		// skips it.
		if (creationTime.startsWith("1970-01-01")) {
			creationTime = "";
		}
		if (!Objects.equal(creationTime, entity.getMetaCreationTime()) && Utils.isNotEmpty(creationTime)) {
			entity.setMetaCreationTime(creationTime);
			updated = true;
		}
	
		return updated;
	}
	
	/**
	 * With several thumbs, times are spread over the first 50% of the duration, or 90% for Adult
	 * media. For example, duration 600 with createNo 4 (not Adult) gives totalSec 300, unitSec 75
	 * and times 75, 150, 225 and 300. A failed database update is printed and the run continues.
	 */
	@Deprecated
	public List<ThumbInfoEntity> createImageThumb_xxx(MovieFileEntity entity, int createNo) throws IOException {
		BenchmarkTimer bm = new BenchmarkTimer(); bm.start();
		
		List<ThumbInfoEntity> list = new ArrayList<ThumbInfoEntity>();
		
		FFMpeg ffmpeg = getFFMpeg();
		String movieFilePath = entity.getFilePath();
		
		long duration = entity.getVideoLengthFile().intValue();					//영상 plaing 시간 sec
		// 영상 정보 echo(substance of ffmpeg: -i file path scr)
		VideoInfoEntity videoInfo = ffmpeg.getVideoInfo(movieFilePath);
		duration = videoInfo.getDuration();
		boolean reqUpdate = settingVideoInfo(entity,videoInfo);
		if (reqUpdate) {
			logger.debug("video info update : " + videoInfo.toString() );
			try {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// super-element folder path
		String imgThumbDirPath = AppDirDescriptor.getInstance().getImageThumbDirPath();
		String fileName = FileUtil.getFileName(movieFilePath);
		// creation source full path(images folder)
		String thumbPath = imgThumbDirPath + File.separator + fileName + "_%02d" + ".jpg";
		
		if (createNo != 1) {
			// 전체 영상 길이에 따른 영상 thumb 시작 시간 비율(기본 50% 산정하자. 영화이외에 혐영의 경우는 90% 로 하자)
			long totalSec = duration;
			if (!MediaType.Adult.name().equals(entity.getMediaType())) {		//영화인경우
				totalSec = Math.round((duration * 0.5));
			} else {
				totalSec = Math.round((duration * 0.9));
			}
			
			// 최종 thumb 시작 시간
			int unitSec = Math.round(totalSec / createNo);
			
			for (int i=1; i<=createNo; i++) {
				ThumbInfoEntity tEntity = new ThumbInfoEntity();
				tEntity.setThumbSeq(i);
				
				int startTimeSec = unitSec * i;
				tEntity.setThumbTime(startTimeSec);
				
				String newThumbPath = String.format(thumbPath, i);					// 이미지 파일 thumb file path name
				tEntity.setThumbFilePath(newThumbPath);
				
				// Times at or past the end are neither rendered nor returned, so the list can be
				// shorter than createNo.
				if (startTimeSec < duration) {
					ffmpeg.createImageThumb(movieFilePath, newThumbPath, startTimeSec, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT);
					
					list.add(tEntity);
					logger.debug( totalSec+"/"+startTimeSec+":"+tEntity.toString());
				}
			}
		} else {
			ThumbInfoEntity tEntity = new ThumbInfoEntity();
			tEntity.setThumbSeq(1);
			
			// A single thumb sits at a quarter of the duration; for example, 600 gives 150.
			int startTimeSec = Math.round(duration / 4L);
			tEntity.setThumbTime(startTimeSec);
			
			String newThumbPath = String.format(thumbPath, 1);	
			tEntity.setThumbFilePath(newThumbPath);
			ffmpeg.createImageThumb(movieFilePath, newThumbPath, startTimeSec, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT);
			
			list.add(tEntity);
		}
		
		bm.stop();
		logger.debug("create thumb (ms): " + bm.getMilliseconds());

		return list;
	}
	
	/**
	 * 영상 파일의 최종 Thumb 파일명을 리턴.
	 * @param entity
	 * @return
	 */
	public String createMovieThumb(MovieFileEntity entity) {
		// Returns the path only when a new thumb was written. Null or virtual entities, an empty
		// movie path, an existing thumb file and any failure all return "".
		if (entity == null || entity.isVirtual()) {
			return "";
		}
		
		String thumbFilePath = AppDirDescriptor.getInstance().getMovieThumbFilePath(entity);
		try {
			String movieFilePath = entity.getFilePath();
			if (Utils.isEmpty(movieFilePath)) {
				return "";
			}
			
			// 파일 존재 확인
			File thumbFile = new File(thumbFilePath);
			if (thumbFile.exists()) {
				return "";
			}
			
			// 영상 파일 thumb 생성
			FFMpeg ffmpeg = getFFMpeg();
			
			long duration = entity.getVideoLengthFile().intValue();					// DB 저장값--> (초)
			// Probes only when no length is stored, and saves any changed metadata before
			// rendering.
			if (duration == 0){
				// 영상 정보 echo(substance of ffmpeg: -i file path scr)
				VideoInfoEntity videoInfo = ffmpeg.getVideoInfo(movieFilePath);
				duration = videoInfo.getDuration();
				boolean reqUpdate = settingVideoInfo(entity,videoInfo);
				if (reqUpdate) {
					logger.debug("video info update : " + videoInfo.toString() );
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				}
			}
			
			long startTime = 0L;				// 기본은 중간 Thumb 생성
			// Clips under two minutes start at 0; longer ones start at the middle, so 600 seconds
			// starts at 300.
			if (duration < 120){				// 2분 보다 적은 영상
				startTime = (0);				// 시작부터
			}else{
				startTime = duration / 2;		// 중간 검색
			}
			
			ffmpeg.createMovieThumb(movieFilePath, thumbFilePath, startTime
					, VIDEO_THUMB_DURATION, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT);
			
			File file =  new File(thumbFilePath);
			// check of file size
			if (file.exists() && file.length() == 0) {
				thumbFile.delete();
				throw new Exception("file size error : 0 size");
			}
			
			return thumbFilePath;
			
		} catch (Exception e) {
			logger.error( e.getMessage() );
		}
		
		return "";
	}
	
}
