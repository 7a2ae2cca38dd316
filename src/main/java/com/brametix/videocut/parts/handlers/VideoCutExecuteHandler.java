/*
 * Cuts one video into segments marked by pairs of timeline markers and can join the pieces again.
 * The static cutExecute does the work: it checks every map entry, posts a pre-modify event, asks
 * the user to confirm, then runs a progress dialog. That dialog cuts each segment in sorted key
 * order to a numbered file and can merge the pieces into a single file. On request it then removes
 * the source from the database and moves it to the trash.
 */
package com.brametix.videocut.parts.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.ffmpeg.operator.VideoCutOperator;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.core.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.brametix.videocut.parts.TimelineComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class VideoCutExecuteHandler {
	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart part,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		
	}

	/**
	 * Each map value must hold exactly two markers, and the sorted keys decide the output numbers.
	 */
	public static void cutExecute(MovieFileEntity mFile, Map<String, List<TimelineEntity>> timelineMap, String saveFolderLoc, boolean merge,
			boolean orgFileDelete, IEventBroker eventBroker) throws IOException {
		// An empty map returns before any event, dialog or file work.
		if (timelineMap.isEmpty()) return;
		// every cut needs exactly a start and an end line
		for (String key : timelineMap.keySet()) {
			List<TimelineEntity> list = timelineMap.get(key);
			// One bad entry stops the whole run before anything is posted or cut.
			if (list.size() != 2) {
				AMDialog.warning("Cut 라인 구성 오류", "Cut 라인은 Start와 End영역 각각 두개로 지정되어 있어야 합니다.:"+list.size());
				return;
			}
		}
		// The event is posted before the confirmation, so listeners are notified even if the user
		// then cancels.
		eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "Video cut");
		boolean isOk = AMDialog.isConfirmed(timelineMap.size() + "개의 자르기 실행을 진행하시겠습니까 ?");
		if (!isOk) return;

		String outputDirPath = "";
		// With no save folder the pieces go beside the source, e.g. /v/a.mp4 gives /v.
		if (Utils.isEmpty(saveFolderLoc)) {
			File parentDir = new File(mFile.getFilePath());
			outputDirPath = parentDir.getParentFile().getAbsolutePath();
		} else {
			outputDirPath = saveFolderLoc;
		}
		final String fOutputDirPath = outputDirPath;
		// With i = 1 the first piece becomes name + "~C01" + "." + ext, and numbers above 99 get
		// three digits.
		String outputFileNameBase = "~C%02d";
		String ext = mFile.getFileExt();
		List<String> keyList = new ArrayList<>(timelineMap.keySet());
		// Keys sort as strings, so "10" comes before "2".
		Collections.sort(keyList);

		final String inputPath = mFile.getFilePath();
		ThreadUtil.runProgressDialog(monitor -> {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			int split = 100;
			// The cuts use the whole 100 units, or half of them when the other half is kept for
			// the merge.
			if (merge) split = 50;
			SubMonitor childMonitor = subMonitor.split(split);
			List<String> outputFileList = new ArrayList<>();
			int i = 1;
			try {
				childMonitor.setWorkRemaining(keyList.size());
				for (String key : keyList) {
					SubMonitor cutMonitor = childMonitor.split(1);

					String outputPath = fOutputDirPath + File.separator + mFile.getFileName() + String.format(outputFileNameBase, i) + "." + ext;
					// i grows before the size check below, so a skipped entry still uses up a
					// number.
					i++;
					cutMonitor.subTask("자르기중 - " + outputPath);

					List<TimelineEntity> timeList = timelineMap.get(key);
					Collections.sort(timeList, new TimelineComparator());

					if (timeList.size() != 2) {
						System.err.println("can not cut : timeline size error : " + timeList.size());
						continue;
					}
					// After sorting, element 0 is used as the start and element 1 as the end.
					TimelineEntity startE = timeList.get(0);
					TimelineEntity endE = timeList.get(1);
					
					System.out.println("startE.getTimeMs():"+startE.getTimeMs());
					String start = TimeUtils.toSecondDetailFromMills(startE.getTimeMs());
					// For example, markers at 5000 and 65000 ms give start 5000 ms and duration
					// 60000 ms.
					String duration = TimeUtils.toSecondDetailFromMills(endE.getTimeMs() - startE.getTimeMs());
					VideoCutOperator op = new VideoCutOperator();
					FFmpegJob.State state = op.videoCut(inputPath, start, duration, outputPath, cutMonitor);
					// A failed job has its partial output deleted, and the exception ends the loop
					// and leads to the error dialog below. Pieces already finished stay on disk,
					// and the source is not touched.
					if (state != FFmpegJob.State.FINISHED) {
						FileUtil.delete(outputPath);
						throw new InterruptedException("자르기 실패");
					}
					outputFileList.add(outputPath);
					cutMonitor.done();
					childMonitor.worked(1);
				}
				childMonitor.done();
				if (merge) {
					SubMonitor childMonitor2 = subMonitor.split(50);
					// Zero-padded names make this string sort follow cut order for up to 99
					// pieces.
					Collections.sort(outputFileList);
					// A single piece is not merged: its ~C01 file stays and no ~C00 file is made.
					if (outputFileList.size() > 1) {
						File inputFile = FFMpegUtil.createMergeInputTextFile(outputFileList);
						String outputPath = fOutputDirPath + File.separator + mFile.getFileName() + "~C00" + "." + ext;
						childMonitor2.subTask("자른 파일 병합중 - " + outputPath);
						VideoMergeOperator mOp = new VideoMergeOperator();
						FFmpegJob.State state = mOp.videoMerge(inputFile.getAbsolutePath(), outputPath, childMonitor2);
						// The pieces are deleted only after a finished merge.
						if (state == FFmpegJob.State.FINISHED) {
							for (String cutFilePath : outputFileList) {
								FileUtil.delete(cutFilePath);
							}
						} else {
							FileUtil.delete(outputPath);
							throw new InterruptedException("병합 실패");
						}
					}
					childMonitor2.done();
				}
				// This is reached only if every cut and any merge succeeded, because an exception
				// skips it.
				if (orgFileDelete) {
					AMDB.getMovieFileDB().deleteMovieFile(mFile.getFilePath());
					FileUtil.trash(new File(mFile.getFilePath()));
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", mFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The task runs off the UI thread, so the dialog must go through syncExec.
				GUIHelper.syncExec((Runnable) () -> AMDialog.error("오류 발생", "영상 자르는 작업중 오류가 발생하였습니다."));
			} finally {
				subMonitor.done();
			}
		});
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		return true;
	}
}
