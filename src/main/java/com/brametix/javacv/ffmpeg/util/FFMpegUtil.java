package com.brametix.javacv.ffmpeg.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Helpers for ffmpeg's concat demuxer.
 */
public class FFMpegUtil {

	private FFMpegUtil() {
	}

	/**
	 * Writes the list file the concat demuxer reads ("file '/path/a.mp4'" per line, in the given
	 * order) into a temporary file that is removed when the program ends.
	 */
	public static File createMergeInputTextFile(List<String> filePathList) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String path : filePathList) {
			String abs = new File(path).getAbsolutePath();
			// inside '...' a quote is written as '\''
			sb.append("file '").append(abs.replace("'", "'\\''")).append("'\n");
		}
		File listFile = File.createTempFile("brametix-merge-", ".txt");
		listFile.deleteOnExit();
		Files.write(listFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return listFile;
	}

	/**
	 * Reads back the paths of a list file written by {@link #createMergeInputTextFile(List)}.
	 */
	public static List<String> readMergeInputTextFile(File listFile) throws IOException {
		return Files.readAllLines(listFile.toPath(), StandardCharsets.UTF_8).stream()
				.map(String::trim)
				.filter(line -> line.startsWith("file "))
				.map(line -> {
					String p = line.substring(5).trim();
					if (p.startsWith("'") && p.endsWith("'") && p.length() >= 2) {
						p = p.substring(1, p.length() - 1);
					}
					return p.replace("'\\''", "'");
				})
				.toList();
	}
}
