package com.brametix.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File name, extension and size helpers, and moving files to the desktop trash.
 */
public class FileUtil {
	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/** Extensions (lower case, no dot) of subtitle files that travel with a video. */
	public static final List<String> FILE_EXTENSION_TYPE_SUBTITLE = List.of("smi", "srt", "ass", "ssa", "sub", "idx", "vtt", "sup");

	/** Extensions (lower case, no dot) of video files. */
	public static final List<String> FILE_EXTENSION_TYPE_MOVIE = List.of("avi", "mp4", "m4v", "mkv", "wmv", "asf", "mov",
			"mpg", "mpeg", "mpe", "m2v", "ts", "tp", "m2ts", "mts", "trp", "vob", "flv", "f4v", "webm", "ogv", "3gp", "3g2",
			"rm", "rmvb", "divx", "dat", "k3g", "skm");

	/** Extensions (lower case, no dot) of images that can serve as a cover. */
	public static final List<String> FILE_EXTENSION_TYPE_COVER = List.of("jpg", "jpeg", "png", "webp", "gif", "bmp");

	private FileUtil() {
	}

	/**
	 * Extension without the dot, as written: "a/b/Movie.MP4" gives "MP4", "x.tar.gz" gives "gz", a
	 * name without a dot gives "". For addresses a query or fragment is left out first
	 * ("http://h/p/c.jpg?w=1" gives "jpg").
	 */
	public static String getFileExt(String path) {
		if(path == null){
			return "";
		}
		String name = lastSegment(stripQuery(path));
		int dot = name.lastIndexOf('.');
		if(dot <= 0 || dot == name.length() - 1){
			return "";
		}
		return name.substring(dot + 1);
	}

	public static String getFileExt(File file) {
		return file == null ? "" : getFileExt(file.getName());
	}

	/** Base name without the extension: "/a/b/Movie.cd1.mp4" gives "Movie.cd1". */
	public static String getFileName(String path) {
		return getFileName(path, false);
	}

	/**
	 * Last path segment. With withExt false the extension is cut off ("/a/Movie.mp4" gives "Movie");
	 * with withExt true the segment stays whole, which is what a folder name such as "Anna.Bell"
	 * needs.
	 */
	public static String getFileName(String path, boolean withExt) {
		if(path == null){
			return "";
		}
		String trimmed = path;
		while(trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\"))){
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		String name = lastSegment(trimmed);
		if(withExt){
			return name;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The whole path without the extension: "/a/b/Movie.mp4" gives "/a/b/Movie". */
	public static String getExceptExt(String path) {
		if(path == null){
			return "";
		}
		String name = lastSegment(path);
		int dot = name.lastIndexOf('.');
		if(dot <= 0){
			return path;
		}
		return path.substring(0, path.length() - (name.length() - dot));
	}

	/** 1536 gives "1.5 KB", 734003200 gives "700.0 MB"; null gives "". */
	public static String getHumanSize(Long size) {
		if(size == null){
			return "";
		}
		long bytes = size;
		if(bytes < 1024){
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB", "PB" };
		double value = bytes;
		int unit = -1;
		while(value >= 1024 && unit < units.length - 1){
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
	}

	public static boolean isMovieFile(String name) {
		return FILE_EXTENSION_TYPE_MOVIE.contains(getFileExt(name).toLowerCase(Locale.ROOT));
	}

	public static boolean isSubTitleFile(String name) {
		return FILE_EXTENSION_TYPE_SUBTITLE.contains(getFileExt(name).toLowerCase(Locale.ROOT));
	}

	/** A local image file name or an image address (jpg, jpeg, png, webp, gif, bmp). */
	public static boolean isCoverImageFile(String name) {
		return FILE_EXTENSION_TYPE_COVER.contains(getFileExt(name).toLowerCase(Locale.ROOT));
	}

	/** Deletes the file if it is there; a failure is logged only. */
	public static void delete(String path) {
		if(path == null){
			return;
		}
		try {
			Files.deleteIfExists(Paths.get(path));
		} catch (IOException e) {
			logger.warn("delete failed: " + path, e);
		}
	}

	/**
	 * Moves the file (or folder) to the user's trash as the freedesktop.org trash specification
	 * lays it out ($XDG_DATA_HOME/Trash, default ~/.local/share/Trash): the file goes to files/ under
	 * a free name and a .trashinfo entry with its original path and the deletion date goes to info/,
	 * so the desktop's trash can restore it.
	 *
	 * @return true when the file was moved, false when it does not exist or could not be moved
	 *         (for example because it is in use)
	 * @throws IOException when the trash folders cannot be created or the info entry not written
	 */
	public static boolean trash(File file) throws IOException {
		if(file == null || !file.exists()){
			return false;
		}
		Path source = file.toPath().toAbsolutePath().normalize();
		Path trashDir = getTrashDir();
		Path filesDir = trashDir.resolve("files");
		Path infoDir = trashDir.resolve("info");
		Files.createDirectories(filesDir);
		Files.createDirectories(infoDir);

		String baseName = source.getFileName().toString();
		String name = baseName;
		Path infoFile = null;
		// The info entry is created first and exclusively: it reserves the name in files/.
		for(int i = 1; ; i++){
			Path candidate = infoDir.resolve(name + ".trashinfo");
			if(!Files.exists(filesDir.resolve(name))){
				try (Writer w = Files.newBufferedWriter(candidate, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW)) {
					w.write("[Trash Info]\n");
					w.write("Path=" + encodePath(source) + "\n");
					w.write("DeletionDate=" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
							.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\n");
					infoFile = candidate;
					break;
				} catch (java.nio.file.FileAlreadyExistsException e) {
					// taken: try the next name
				}
			}
			name = numberedName(baseName, i);
		}
		try {
			Files.move(source, filesDir.resolve(name));
			return true;
		} catch (IOException e) {
			logger.warn("trash failed: " + source, e);
			Files.deleteIfExists(infoFile);
			return false;
		}
	}

	/** "movie.mp4" with 2 gives "movie.2.mp4". */
	private static String numberedName(String name, int no) {
		int dot = name.lastIndexOf('.');
		if(dot <= 0){
			return name + "." + no;
		}
		return name.substring(0, dot) + "." + no + name.substring(dot);
	}

	private static Path getTrashDir() {
		String dataHome = System.getenv("XDG_DATA_HOME");
		if(Utils.isEmpty(dataHome)){
			dataHome = System.getProperty("user.home") + File.separator + ".local" + File.separator + "share";
		}
		return Paths.get(dataHome, "Trash");
	}

	/** The path percent-encoded as a URI path, as the trash info format wants it. */
	private static String encodePath(Path path) {
		String uriPath = path.toUri().getRawPath();
		if(uriPath.length() > 1 && uriPath.endsWith("/")){
			uriPath = uriPath.substring(0, uriPath.length() - 1);
		}
		return uriPath;
	}

	private static String stripQuery(String path) {
		if(path.contains("://")){
			int q = path.indexOf('?');
			if(q >= 0){
				path = path.substring(0, q);
			}
			int h = path.indexOf('#');
			if(h >= 0){
				path = path.substring(0, h);
			}
		}
		return path;
	}

	private static String lastSegment(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return slash >= 0 ? path.substring(slash + 1) : path;
	}
}
