package com.brametix.core.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.brametix.model.type.MediaType;
import com.brametix.util.FileUtil;

/**
 * Collects the media files of a folder: the files whose extension belongs to the media type
 * (videos for Movie, TV and Adult, images for Image and AdultImage; the lists of FileUtil),
 * down to a depth of sub-folders. Hidden files and folders (name starting with ".") are left out.
 * While collecting it notes the names of the subtitle files it passes.
 */
public class FileGathering {

	/** Folder levels to read: 1 is the folder itself, 2 adds its sub-folders, -1 (or 0) is no limit. */
	private final int depth;
	/** Base names (without extension) of the subtitle files met by the last gathering. */
	private final Set<String> subTitleNames = new LinkedHashSet<>();

	public FileGathering(int depth) {
		this.depth = depth;
	}

	/**
	 * The media files under the folder, sorted by path; empty when the folder cannot be read or
	 * the media type has no file extensions.
	 */
	public List<File> gathering(String folderPath, MediaType mediaType) {
		subTitleNames.clear();
		List<File> files = new ArrayList<>();
		List<String> extensions = extensions(mediaType);
		if(folderPath == null || extensions.isEmpty()) {
			return files;
		}
		File folder = new File(folderPath);
		if(folder.isDirectory()) {
			collect(folder, 1, extensions, files);
		}
		files.sort(Comparator.comparing(File::getPath));
		return files;
	}

	/** Base names (file name without extension) of the subtitle files found by the last gathering. */
	public List<String> getFileNameListHasSubTitle() {
		return new ArrayList<>(subTitleNames);
	}

	private void collect(File folder, int level, List<String> extensions, List<File> files) {
		File[] children = folder.listFiles();
		if(children == null) {
			return;
		}
		Arrays.sort(children, Comparator.comparing(File::getName));
		for(File child : children) {
			String name = child.getName();
			if(name.startsWith(".")) {
				continue;
			}
			if(child.isDirectory()) {
				if(depth <= 0 || level < depth) {
					collect(child, level + 1, extensions, files);
				}
			} else if(child.isFile()) {
				String ext = FileUtil.getFileExt(name).toLowerCase(Locale.ROOT);
				if(extensions.contains(ext)) {
					files.add(child);
				} else if(FileUtil.FILE_EXTENSION_TYPE_SUBTITLE.contains(ext)) {
					subTitleNames.add(name.substring(0, name.length() - ext.length() - 1));
				}
			}
		}
	}

	/** The file extensions of a media type; none for Music, which FileUtil has no list for. */
	private static List<String> extensions(MediaType mediaType) {
		if(mediaType == null) {
			return List.of();
		}
		switch(mediaType) {
		case Movie:
		case TV:
		case Adult:
		case Adult_DB:
			return FileUtil.FILE_EXTENSION_TYPE_MOVIE;
		case Image:
		case AdultImage:
		case AdultImage_DB:
			return FileUtil.FILE_EXTENSION_TYPE_COVER;
		default:
			return List.of();
		}
	}
}
