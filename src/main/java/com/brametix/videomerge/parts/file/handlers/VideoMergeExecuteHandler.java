/*
 * Runs the actual merges for files that share a new file name. mergeExecute groups the given list
 * by non-empty new file name and drops groups with fewer than two files. It then asks for
 * confirmation and checks access to the VideoMerge function. Inside a progress dialog, it writes
 * an ffmpeg input text file for each group, with the parts sorted by file name, and hands that
 * file to VideoMergeOperator. When a job finishes and divFileDelete is set, the part files are
 * moved to the trash and removed from the caller's list. The injected execute is empty, so merging
 * runs only through the static call.
 */
package com.brametix.videomerge.parts.file.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.util.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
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

@SuppressWarnings("restriction")
public class VideoMergeExecuteHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(final Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart 
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object
			) {

	}

	/**
	 * Mutates its arguments: the caller's list loses deleted parts, and each group's list is
	 * sorted in place.
	 */
	public static void mergeExecute(List<MovieFileEntity> list, boolean divFileDelete, String saveFolderLoc) {

		Map<String, List<MovieFileEntity>> map = new HashMap<String, List<MovieFileEntity>>();

		// 1. group by filename
		for(MovieFileEntity mfe : list) {
			if(Utils.isNotEmpty(mfe.getNewFileName())) {
				if(map.containsKey(mfe.getNewFileName())) {
					map.get(mfe.getNewFileName()).add(mfe);
				} else {
					map.put(mfe.getNewFileName(), Lists.newArrayList(mfe));
				}
			}
		}

		// 2. size check 2 이상만...
		for(Iterator<String> keyIterator = map.keySet().iterator(); keyIterator.hasNext();) {
			String key = keyIterator.next();
			List<MovieFileEntity> rlist = map.get(key);
			if(rlist.size() < 2) {
				keyIterator.remove();
			}
		}

		if(map.size() < 1) {
			AMDialog.inform("합칠 영상이 구성되어있지 않습니다.");
			return;
		}

		// 4. confirm
		boolean isOK = AMDialog.isConfirmed(String.valueOf(map.size()) + " 개로 그룹핑된 영상을 그룹핑별로 합치시겠습니까 ?");
		if(!isOK) {
			return;
		}

		// 5. 기능 사용 권한 체크
		String checkMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.VideoMerge);
		if(Utils.isNotEmpty(checkMsg)) {
			AMDialog.warning("기능 제한", checkMsg);
			return;
		}

		// 6. 진행 대화상자에서 그룹별 영상 합치기
		ThreadUtil.runProgressDialog((pm)->{
			SubMonitor main = SubMonitor.convert(pm, 100);

			List<MovieFileEntity> compriseList = null;

			// Splits the 100 progress units by integer division. Three groups get 33 each, so 99
			// of 100 units are reported, and more than 100 groups gives each group 0.
			int tick = 100 / map.size();

			for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
				String newName = iterator.next();
				// Cancellation is checked only between groups, never during a running merge.
				if(pm.isCanceled()) {
					throw new InterruptedException();
				}

				SubMonitor sub = main.split(tick);

				try {
					// 6-1. group file size 2 check
					compriseList = map.get(newName);
					if(compriseList.size() < 2) {
						continue;
					}

					// 6-2. get location
					MovieFileEntity exampleMEE = compriseList.get(0);
					File exampleFile = new File(exampleMEE.getFilePath());

					// Output defaults to the folder of the group's first file, and a parent that
					// is not a directory skips the group without any message.
					File saveFolder = exampleFile.getParentFile();

					// 6-3. 폴더 여부 체크
					if(!saveFolder.isDirectory()) {
						continue;
					}

					// 6-4. producing merged movie...
					// 6-4-1. outputfilepath setting
					String outputFilePath = saveFolder.getCanonicalPath() + File.separator + newName;

					// A non-empty saveFolderLoc overrides that folder, although the
					// parent-directory check above still applies.
					if(Utils.isNotEmpty(saveFolderLoc)) {
						outputFilePath = saveFolderLoc + File.separator + newName;
					}

					// 7. create merge input text file
					File tempFile = createInputTextFile(compriseList);

					// 8. merge execute
					VideoMergeOperator op = new VideoMergeOperator();
					FFmpegJob.State convertState = op.videoMerge(tempFile.getCanonicalPath(), outputFilePath, sub);

					if(convertState == FFmpegJob.State.FINISHED) {
						if(divFileDelete) {
							for (MovieFileEntity mfe : compriseList) {
								FileUtil.trash(new File(mfe.getFilePath()));
								list.remove(mfe);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					GUIHelper.syncExec(()->
					AMDialog.error("오류 발생", "영상 합치기 도중 오류가 발생하였습니다.(파일명에 '문자가 포함된 오류일수 있습니다.)"));

				} finally {
					// Closes this group's progress slice whether the merge succeeded, failed or
					// was skipped.
					sub.done();
				}

			}

		});

		// Reached once runProgressDialog returns, whether or not individual groups failed.
		GUIHelper.syncExec(()-> 
		AMDialog.notify("작업 완료", "합치기 작업이 완료되었습니다. 폴더를 새로고침하여 확인하세요."));

	}

	private static File createInputTextFile(List<MovieFileEntity> list) throws IOException {

		// filename sorting
		Collections.sort(list, getComparator());

		// add to File list
		List<String> filePathList = new ArrayList<String>();
		for(MovieFileEntity mfe : list) {
			filePathList.add(mfe.getFilePath());
		}

		File tempFile = FFMpegUtil.createMergeInputTextFile(filePathList);

		return tempFile;
	}

	private static Comparator<MovieFileEntity> getComparator() {
		Comparator<MovieFileEntity> customComparator = new Comparator<MovieFileEntity>() {
			@Override
			public int compare(MovieFileEntity o1, MovieFileEntity o2) {
				// Plain case-insensitive string order, not numeric: "part10.mp4" sorts before
				// "part2.mp4" because '1' < '2'.
				return o1.getFileName().compareToIgnoreCase(o2.getFileName());
			}
		};

		return customComparator;
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object) {

		// Always enabled, although execute itself does nothing.
		return true;
	}

}
