package com.brametix.javacv.ffmpeg.operator;

import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one ffmpeg job through net.bramp's executor, reports its progress to a monitor and ends the
 * ffmpeg process when the monitor is cancelled.
 */
abstract class FFmpegOperator {
	private static final Logger logger = LoggerFactory.getLogger(FFmpegOperator.class);

	private volatile Process process;

	/**
	 * @param outputPath the job's output file, removed when the job does not finish
	 * @param totalMs length of the output in ms, 0 when unknown (then the monitor jumps at the end)
	 * @return FINISHED, or FAILED on an error or a cancel
	 */
	protected FFmpegJob.State run(FFmpegBuilder builder, String outputPath, long totalMs, SubMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		if (sub.isCanceled()) {
			return FFmpegJob.State.FAILED;
		}
		FFmpegJob job;
		try {
			FFmpeg ffmpeg = new FFmpeg(FFMpegLibChecker.getFFMpegFilePath(), args -> {
				Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
				process = p;
				return p;
			});
			FFprobe ffprobe = new FFprobe(FFMpegLibChecker.getFFProbeFilePath());
			int[] done = { 0 };
			job = new FFmpegExecutor(ffmpeg, ffprobe).createJob(builder, progress -> {
				if (sub.isCanceled()) {
					Process p = process;
					if (p != null) p.destroy();
					return;
				}
				if (totalMs > 0 && progress.out_time_ns > 0) {
					int percent = (int) Math.min(99, TimeUnit.NANOSECONDS.toMillis(progress.out_time_ns) * 100 / totalMs);
					if (percent > done[0]) {
						sub.worked(percent - done[0]);
						done[0] = percent;
					}
				}
			});
		} catch (IOException e) {
			logger.error("ffmpeg not usable", e);
			return FFmpegJob.State.FAILED;
		}
		try {
			job.run();
		} catch (RuntimeException e) {
			// the job has set its state to FAILED already
			logger.error("ffmpeg job failed: " + builder.build() + ": " + e.getMessage());
		}
		FFmpegJob.State state = sub.isCanceled() ? FFmpegJob.State.FAILED : job.getState();
		if (state != FFmpegJob.State.FINISHED) {
			new File(outputPath).delete();
		}
		sub.done();
		return state;
	}

	/**
	 * Reads "SS.mmm", "MM:SS.mmm" or "HH:MM:SS.mmm" as milliseconds, 0 when unreadable.
	 */
	protected static long parseTimeMs(String time) {
		if (time == null || time.isBlank()) return 0;
		try {
			double sec = 0;
			for (String part : time.trim().split(":")) {
				sec = sec * 60 + Double.parseDouble(part);
			}
			return Math.round(sec * 1000);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
