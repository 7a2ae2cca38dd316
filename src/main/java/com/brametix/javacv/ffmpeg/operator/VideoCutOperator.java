package com.brametix.javacv.ffmpeg.operator;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Cuts a part out of a video without re-encoding (streams are copied, so the cut starts at the key
 * frame before the start time).
 */
public class VideoCutOperator extends FFmpegOperator {

	/**
	 * @param start start time as ffmpeg reads it ("12.5" or "00:00:12.500")
	 * @param duration length of the part, same form
	 * @return FINISHED when the part was written
	 */
	public FFmpegJob.State videoCut(String inputPath, String start, String duration, String outputPath, SubMonitor monitor) {
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.addExtraArgs("-ss", start)
				.setInput(inputPath)
				.addOutput(outputPath)
				.addExtraArgs("-t", duration, "-c", "copy", "-sn", "-avoid_negative_ts", "make_zero")
				.done();
		return run(builder, outputPath, parseTimeMs(duration), monitor);
	}
}
