package com.brametix.thirdparty.ffmpeg;

import java.io.File;
import java.io.IOException;

/**
 * Finds the ffmpeg and ffprobe programs on the PATH (Debian installs them in /usr/bin).
 */
public class FFMpegLibChecker {

	private static final String FFMPEG = "ffmpeg";
	private static final String FFPROBE = "ffprobe";

	private FFMpegLibChecker() {
	}

	/**
	 * @throws IOException when no runnable ffmpeg or ffprobe is found
	 */
	public static void checkFile() throws IOException {
		for (String path : new String[] { getFFMpegFilePath(), getFFProbeFilePath() }) {
			File file = new File(path);
			if (!file.isFile() || !file.canExecute()) {
				throw new IOException("ffmpeg program not found: " + path + " (install the ffmpeg package)");
			}
		}
	}

	/**
	 * @return full path of ffmpeg, or the bare name when it is not on the PATH
	 */
	public static String getFFMpegFilePath() {
		return find(FFMPEG);
	}

	/**
	 * ffprobe is looked for next to ffmpeg first, then on the PATH.
	 */
	public static String getFFProbeFilePath() {
		File ffmpeg = new File(getFFMpegFilePath());
		if (ffmpeg.getParentFile() != null) {
			File probe = new File(ffmpeg.getParentFile(), exeName(FFPROBE));
			if (probe.isFile()) {
				return probe.getAbsolutePath();
			}
		}
		return find(FFPROBE);
	}

	private static String find(String name) {
		String exe = exeName(name);
		String pathEnv = System.getenv("PATH");
		if (pathEnv != null) {
			for (String dir : pathEnv.split(File.pathSeparator)) {
				if (dir.isEmpty()) continue;
				File file = new File(dir, exe);
				if (file.isFile() && file.canExecute()) {
					return file.getAbsolutePath();
				}
			}
		}
		File usrBin = new File("/usr/bin", exe);
		if (usrBin.isFile()) {
			return usrBin.getAbsolutePath();
		}
		return exe;
	}

	private static String exeName(String name) {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? name + ".exe" : name;
	}
}
