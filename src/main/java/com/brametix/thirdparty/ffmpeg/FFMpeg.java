package com.brametix.thirdparty.ffmpeg;

import com.brametix.thirdparty.core.VideoInfoEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.probe.FFmpegFormat;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.probe.FFmpegStream;

/**
 * Runs the ffmpeg program (and ffprobe beside it) for one job at a time: reading a video's info,
 * writing an image thumbnail and writing a short preview clip.
 */
public class FFMpeg {

	/** Timeout value for a run without a time limit. */
	protected static final long NO_TIMEOUT = 0L;

	protected final String ffmpegPath;
	protected final String ffprobePath;

	public FFMpeg(String ffmpegPath) {
		this.ffmpegPath = ffmpegPath;
		File ffmpeg = new File(ffmpegPath);
		File probe = ffmpeg.getParentFile() == null ? null : new File(ffmpeg.getParentFile(), ffmpeg.getName().replace("ffmpeg", "ffprobe"));
		this.ffprobePath = (probe != null && probe.isFile()) ? probe.getAbsolutePath() : FFMpegLibChecker.getFFProbeFilePath();
	}

	public String getFFMpegPath() {
		return ffmpegPath;
	}

	public String getFFProbePath() {
		return ffprobePath;
	}

	/**
	 * Reads codecs, screen size, length and container tags with ffprobe.
	 * @throws IOException when the file can't be read as a media file
	 */
	public VideoInfoEntity getVideoInfo(String filePath) throws IOException {
		FFmpegProbeResult result = new FFprobe(ffprobePath).probe(filePath);
		if (result.hasError()) {
			throw new IOException("ffprobe: " + result.getError().string + " - " + filePath);
		}
		VideoInfoEntity info = new VideoInfoEntity();
		FFmpegFormat format = result.getFormat();
		double duration = 0;
		if (format != null) {
			duration = format.duration;
			Map<String, String> tags = format.tags;
			if (tags != null) {
				info.setEncoder(tag(tags, "encoder"));
				info.setTitle(tag(tags, "title"));
				info.setCreation_time(tag(tags, "creation_time"));
			}
		}
		if (result.getStreams() != null) {
			for (FFmpegStream stream : result.getStreams()) {
				if (stream.codec_type == FFmpegStream.CodecType.VIDEO && info.getVideoCodec().isEmpty()) {
					// attached pictures (cover art) are no video
					if (stream.disposition != null && stream.disposition.attached_pic) continue;
					info.setVideoCodec(stream.codec_name);
					if (stream.width > 0 && stream.height > 0) {
						info.setScreenSize(stream.width + "x" + stream.height);
					}
					if (duration <= 0) duration = stream.duration;
				} else if (stream.codec_type == FFmpegStream.CodecType.AUDIO && info.getAudioCodec().isEmpty()) {
					info.setAudioCodec(stream.codec_name);
				}
			}
		}
		info.setDuration(Math.round(Math.max(0, duration)));
		return info;
	}

	private static String tag(Map<String, String> tags, String key) {
		for (Map.Entry<String, String> e : tags.entrySet()) {
			if (key.equalsIgnoreCase(e.getKey())) return e.getValue();
		}
		return "";
	}

	/**
	 * Writes the frame at the given second as an image (jpg or png by the file name), scaled to fit
	 * in width x height with the aspect ratio kept.
	 */
	public void createImageThumb(String movieFilePath, String thumbPath, int startTimeSec, int width, int height) throws IOException {
		grabFrame(movieFilePath, thumbPath, startTimeSec * 1000L, width, height, NO_TIMEOUT);
	}

	/**
	 * Writes one frame at the given millisecond. A positive timeout (ms) ends a run that takes
	 * longer with an {@link InterruptedIOException}.
	 */
	public void grabFrame(String movieFilePath, String imagePath, long timeMs, int width, int height, long timeoutMs) throws IOException {
		File out = new File(imagePath);
		out.delete();
		List<String> args = new ArrayList<>(Arrays.asList(
				"-ss", toSec(timeMs), "-i", movieFilePath,
				"-an", "-sn", "-frames:v", "1",
				"-vf", scaleFilter(width, height),
				"-q:v", "3", "-update", "1", imagePath));
		execute(args, timeoutMs);
		if (!out.isFile() || out.length() == 0) {
			throw new IOException("no frame at " + toSec(timeMs) + "s: " + movieFilePath);
		}
	}

	/**
	 * Writes a short preview clip (H.264/AAC) of durationSec seconds from startTimeSec, scaled to
	 * fit in width x height.
	 */
	public void createMovieThumb(String movieFilePath, String thumbPath, long startTimeSec, int durationSec, int width, int height) throws IOException {
		File out = new File(thumbPath);
		if (out.getParentFile() != null) out.getParentFile().mkdirs();
		List<String> args = new ArrayList<>(Arrays.asList(
				"-ss", String.valueOf(startTimeSec), "-t", String.valueOf(durationSec), "-i", movieFilePath,
				"-sn", "-vf", scaleFilter(width, height),
				"-c:v", "libx264", "-preset", "veryfast", "-crf", "28", "-pix_fmt", "yuv420p",
				"-c:a", "aac", "-b:a", "96k", "-ac", "2",
				"-movflags", "+faststart", thumbPath));
		execute(args, NO_TIMEOUT);
	}

	/**
	 * Fits the picture in the box, keeping the aspect ratio, with even sides (H.264 needs them).
	 */
	protected static String scaleFilter(int width, int height) {
		return "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease:force_divisible_by=2";
	}

	protected static String toSec(long ms) {
		return String.format(java.util.Locale.ROOT, "%d.%03d", ms / 1000, ms % 1000);
	}

	/**
	 * Runs ffmpeg with the arguments (overwriting outputs) and waits for it.
	 * @param timeoutMs 0 for no limit
	 * @throws InterruptedIOException when the limit is passed (the run is ended)
	 * @throws IOException when ffmpeg exits with an error; the message holds its last output
	 */
	protected void execute(List<String> args, long timeoutMs) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(ffmpegPath);
		cmd.add("-y");
		cmd.add("-nostdin");
		cmd.add("-hide_banner");
		cmd.add("-loglevel");
		cmd.add("error");
		cmd.addAll(args);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		StringBuilder output = new StringBuilder();
		Thread drain = new Thread(() -> readOutput(p.getInputStream(), output), "ffmpeg-output");
		drain.setDaemon(true);
		drain.start();
		try {
			boolean done;
			if (timeoutMs > 0) {
				done = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
			} else {
				p.waitFor();
				done = true;
			}
			if (!done) {
				p.destroyForcibly();
				throw new InterruptedIOException("ffmpeg took longer than " + timeoutMs + " ms");
			}
			drain.join(1000);
			if (p.exitValue() != 0) {
				String msg;
				synchronized (output) {
					msg = output.toString().trim();
				}
				throw new IOException("ffmpeg failed (" + p.exitValue() + "): " + msg);
			}
		} catch (InterruptedException e) {
			p.destroyForcibly();
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("ffmpeg interrupted");
		}
	}

	/**
	 * Keeps the last 2000 characters of ffmpeg's output for the error message.
	 */
	private static void readOutput(InputStream in, StringBuilder output) {
		byte[] buf = new byte[4096];
		try (InputStream is = in) {
			int n;
			while ((n = is.read(buf)) > 0) {
				synchronized (output) {
					output.append(new String(buf, 0, n, StandardCharsets.UTF_8));
					if (output.length() > 2000) {
						output.delete(0, output.length() - 2000);
					}
				}
			}
		} catch (IOException e) {
			// the process ended
		}
	}
}
