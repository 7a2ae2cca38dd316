package com.brametix.javacv.ffmpeg.operator;

import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;

import java.io.File;
import java.io.IOException;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Joins the videos named in a concat list file (see FFMpegUtil.createMergeInputTextFile) one after
 * the other into one file, copying the streams. The parts must share codecs and sizes, as parts
 * of one recording or cuts of one file do.
 */
public class VideoMergeOperator extends FFmpegOperator {

	/**
	 * @return FINISHED when the merged file was written
	 */
	public FFmpegJob.State videoMerge(String inputListFilePath, String outputPath, SubMonitor monitor) {
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.setFormat("concat")
				.addExtraArgs("-safe", "0")
				.setInput(inputListFilePath)
				.addOutput(outputPath)
				.addExtraArgs("-map", "0:v?", "-map", "0:a?", "-c", "copy")
				.done();
		return run(builder, outputPath, totalMs(inputListFilePath), monitor);
	}

	/**
	 * Sum of the parts' lengths, for the progress; 0 when a part can't be probed.
	 */
	private static long totalMs(String listFilePath) {
		try {
			FFprobe ffprobe = new FFprobe(FFMpegLibChecker.getFFProbeFilePath());
			long total = 0;
			for (String path : FFMpegUtil.readMergeInputTextFile(new File(listFilePath))) {
				FFmpegProbeResult result = ffprobe.probe(path);
				if (result.hasError() || result.getFormat() == null) return 0;
				total += Math.round(result.getFormat().duration * 1000);
			}
			return total;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
