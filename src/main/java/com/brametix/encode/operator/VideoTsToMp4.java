package com.brametix.encode.operator;

import com.brametix.javacv.ffmpeg.FFMpeg;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts MPEG-TS recordings to MP4 files beside them, in a background job.
 */
public class VideoTsToMp4 {
	private static final Logger logger = LoggerFactory.getLogger(VideoTsToMp4.class);

	private VideoTsToMp4() {
	}

	/**
	 * Writes "name.mp4" next to each "name.ts" (streams copied where MP4 takes them). A file whose
	 * MP4 exists already is skipped. With tsDelete, a TS file goes to the trash once its MP4 is
	 * written. A cancel takes effect between two files. A summary is shown at the end.
	 */
	public static void converToMp4(List<File> tsFileList, boolean tsDelete) {
		final List<File> files = new ArrayList<>(tsFileList);
		Job job = Job.create("TS → MP4", (ICoreRunnable) monitor -> {
			SubMonitor sub = SubMonitor.convert(monitor, "TS파일을 MP4로 변환중..", files.size());
			FFMpeg ffmpeg = JavaCVService.getInstance().getFFMpeg();
			int converted = 0;
			List<String> skipped = new ArrayList<>();
			List<String> failed = new ArrayList<>();
			int no = 1;
			for (File ts : files) {
				if (sub.isCanceled()) {
					break;
				}
				sub.subTask(no++ + "/" + files.size() + " " + ts.getName());
				File mp4 = mp4File(ts);
				if (mp4.exists()) {
					skipped.add(ts.getName());
				} else {
					try {
						ffmpeg.convertVideo(ts.getAbsolutePath(), mp4.getAbsolutePath());
						converted++;
						if (tsDelete) {
							FileUtil.trash(ts);
						}
					} catch (IOException e) {
						logger.error("TS to MP4 failed: " + ts, e);
						failed.add(ts.getName());
					}
				}
				sub.worked(1);
			}
			boolean canceled = sub.isCanceled();
			StringBuilder msg = new StringBuilder();
			msg.append("MP4 변환 완료: ").append(converted).append(" 개");
			if (!skipped.isEmpty()) msg.append("\nMP4 파일이 이미 있어 건너뜀: ").append(String.join(", ", skipped));
			if (!failed.isEmpty()) msg.append("\n변환 실패: ").append(String.join(", ", failed));
			if (canceled) msg.append("\n(작업이 취소되었습니다.)");
			GUIHelper.asyncExec(() -> AMDialog.notify("TS → MP4", msg.toString()));
			sub.done();
		});
		job.setUser(true);
		job.schedule();
	}

	/**
	 * "/a/b/rec.ts" gives "/a/b/rec.mp4".
	 */
	private static File mp4File(File ts) {
		String name = ts.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		return new File(ts.getParentFile(), base + ".mp4");
	}
}
