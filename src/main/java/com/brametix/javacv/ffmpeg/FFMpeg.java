package com.brametix.javacv.ffmpeg;

import com.brametix.thirdparty.core.VideoInfoEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * ffmpeg wrapper of the player tabs: converting a video to another container (MP4) and cutting a
 * part out of a video. Streams are copied as they are when the target container takes them,
 * otherwise they are encoded to H.264/AAC.
 */
public class FFMpeg extends com.brametix.thirdparty.ffmpeg.FFMpeg {

	/** Codecs the MP4 container takes as they are. */
	private static final Set<String> MP4_VIDEO = Set.of("h264", "hevc", "mpeg4", "av1");
	private static final Set<String> MP4_AUDIO = Set.of("", "aac", "mp3", "ac3", "eac3");
	private static final Set<String> MP4_EXT = Set.of("mp4", "m4v", "mov");

	public FFMpeg(String ffmpegPath) {
		super(ffmpegPath);
	}

	/**
	 * Writes orgFilePath into destFilePath (container by its extension, e.g. ".mp4").
	 */
	public void convertVideo(String orgFilePath, String destFilePath) throws IOException {
		List<String> args = new ArrayList<>(Arrays.asList("-i", orgFilePath, "-sn"));
		args.addAll(codecArgs(orgFilePath, destFilePath));
		args.add(destFilePath);
		runToFile(args, destFilePath);
	}

	/**
	 * Writes the part between startTimeSec and endTimeSec (seconds) of movieFilePath into
	 * cutFilePath.
	 */
	public void cutVideo(String movieFilePath, String cutFilePath, int startTimeSec, int endTimeSec) throws IOException {
		if (startTimeSec < 0 || endTimeSec <= startTimeSec) {
			throw new IOException("wrong cut range: " + startTimeSec + " - " + endTimeSec);
		}
		List<String> args = new ArrayList<>(Arrays.asList(
				"-ss", String.valueOf(startTimeSec), "-i", movieFilePath,
				"-t", String.valueOf(endTimeSec - startTimeSec), "-sn"));
		args.addAll(codecArgs(movieFilePath, cutFilePath));
		args.addAll(Arrays.asList("-avoid_negative_ts", "make_zero"));
		args.add(cutFilePath);
		runToFile(args, cutFilePath);
	}

	private void runToFile(List<String> args, String destFilePath) throws IOException {
		File dest = new File(destFilePath);
		if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
		try {
			execute(args, NO_TIMEOUT);
		} catch (IOException e) {
			dest.delete();
			throw e;
		}
	}

	/**
	 * Each stream is copied when the target container takes its codec, otherwise encoded (video
	 * to H.264, audio to AAC). Containers other than MP4/MOV take every codec.
	 */
	private List<String> codecArgs(String srcPath, String destPath) throws IOException {
		String ext = destPath.substring(destPath.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		boolean mp4 = MP4_EXT.contains(ext);
		boolean copyVideo = true;
		boolean copyAudio = true;
		if (mp4) {
			VideoInfoEntity info = getVideoInfo(srcPath);
			copyVideo = MP4_VIDEO.contains(info.getVideoCodec());
			copyAudio = MP4_AUDIO.contains(info.getAudioCodec());
		}
		List<String> args = new ArrayList<>();
		if (copyVideo) {
			args.addAll(Arrays.asList("-c:v", "copy"));
		} else {
			args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-crf", "22", "-pix_fmt", "yuv420p"));
		}
		if (copyAudio) {
			args.addAll(Arrays.asList("-c:a", "copy"));
		} else {
			args.addAll(Arrays.asList("-c:a", "aac", "-b:a", "160k"));
		}
		if (mp4) {
			args.addAll(Arrays.asList("-movflags", "+faststart"));
		}
		return args;
	}
}
