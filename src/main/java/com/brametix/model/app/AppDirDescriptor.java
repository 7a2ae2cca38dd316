package com.brametix.model.app;

import java.io.File;
import java.util.zip.CRC32;

import com.brametix.entity.MovieFileEntity;

/**
 * The program's data folder and the folders under it. The data folder is the system property
 * {@code brametix.home}, or {@code ~/.brametix} without it. Every folder is created when it is
 * asked for.
 * <pre>
 * home/thumbs/image   image thumbnails taken from videos
 * home/thumbs/movie   short preview clips ("movie thumbs", one per video file)
 * home/covers         cover images
 * home/cuts           default target of the video cutter
 * home/temp           play lists and other temporary files
 * </pre>
 */
public class AppDirDescriptor {

	public static final String HOME_PROPERTY = "brametix.home";

	/** File type of the preview clips. */
	private static final String MOVIE_THUMB_EXT = ".mp4";

	private static final AppDirDescriptor INSTANCE = new AppDirDescriptor();

	private AppDirDescriptor(){
	}

	public static AppDirDescriptor getInstance(){
		return INSTANCE;
	}

	/** The data folder, read from the system property on every call. */
	public String getHomeDirPath(){
		String home = System.getProperty(HOME_PROPERTY);
		if(home == null || home.trim().isEmpty()){
			home = System.getProperty("user.home") + File.separator + ".brametix";
		}
		return dir(new File(home));
	}

	public String getImageThumbDirPath(){
		return dir(new File(getHomeDirPath(), "thumbs" + File.separator + "image"));
	}

	private String getMovieThumbDirPath(){
		return dir(new File(getHomeDirPath(), "thumbs" + File.separator + "movie"));
	}

	public String getCoverDirPath(){
		return dir(new File(getHomeDirPath(), "covers"));
	}

	public String getMovieCutDirPath(){
		return dir(new File(getHomeDirPath(), "cuts"));
	}

	public String getPlayTempDirPath(){
		return dir(new File(getHomeDirPath(), "temp"));
	}

	/**
	 * Path of the preview clip of a video file. The name is the video's base name plus a checksum
	 * of its folder, so equal names in different folders do not meet: "/v/a/clip.avi" gives
	 * "clip_1A2B3C4D.mp4".
	 */
	public String getMovieThumbFilePath(MovieFileEntity entity){
		return new File(getMovieThumbDirPath(), movieThumbName(entity.getFilePath())).getPath();
	}

	/** True when the file's preview clip exists and is not empty. */
	public boolean hasLiveThumb(MovieFileEntity entity){
		if(entity == null || isEmpty(entity.getFilePath())) return false;
		File thumb = new File(getMovieThumbFilePath(entity));
		return thumb.isFile() && thumb.length() > 0;
	}

	/**
	 * After a video was renamed (its new path is in newFilePath), gives its preview clip the name
	 * that belongs to the new path. Does nothing without a new path or without a clip.
	 */
	public void renameMovieThumbPartNoFile(MovieFileEntity entity){
		String newFilePath = entity.getNewFilePath();
		if(isEmpty(newFilePath) || isEmpty(entity.getFilePath())) return;
		File oldThumb = new File(getMovieThumbFilePath(entity));
		if(!oldThumb.isFile()) return;
		File newThumb = new File(getMovieThumbDirPath(), movieThumbName(newFilePath));
		if(oldThumb.equals(newThumb)) return;
		if(newThumb.exists()) newThumb.delete();
		oldThumb.renameTo(newThumb);
	}

	private static String movieThumbName(String videoPath){
		File video = new File(videoPath);
		String name = video.getName();
		int dot = name.lastIndexOf('.');
		if(dot > 0) name = name.substring(0, dot);
		CRC32 crc = new CRC32();
		String parent = video.getParent() == null ? "" : video.getParent();
		crc.update(parent.replace('\\', '/').getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return name + "_" + String.format("%08X", crc.getValue()) + MOVIE_THUMB_EXT;
	}

	private static String dir(File dir){
		if(!dir.isDirectory()) dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private static boolean isEmpty(String s){
		return s == null || s.trim().isEmpty();
	}
}
