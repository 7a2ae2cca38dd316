/*
 * Builds timelines in bulk for the movie files under a selected folder. A license check comes
 * first, then a dialog supplies the force flag and the interval in seconds. A background job walks
 * the folder's files, creates a timeline for each file that needs one, and reports the failure
 * count on the UI thread.
 */
package com.brametix.movie.handlers;

import com.brametix.core.job.MutexRule;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.TimeLineCreateDialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class AllTimelineCreateHandler {
	
	@Inject UISynchronize  sync;
	@Inject IEventBroker eventBroker;
	
	/**
	 * The field is static, so every job this class schedules gets the same rule object.
	 */
	static MutexRule rule = new MutexRule();
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		
		if (selection == null || selection.isEmpty()) {
			return;
		}
		
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Movie, BRAMETIXFunction.Timeline);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("기능 제한", accessMsg);
			return;
		}
		
		TimeLineCreateDialog dlg = new TimeLineCreateDialog(shell);
		
		if (dlg.open() != TimeLineCreateDialog.OK) {
			return;
		}
		boolean isForce = dlg.isForce();
		long timelineSec = dlg.getTimelineSec();
		
		if (selection.get(0) instanceof MyFileFolder) {
			MyFileFolder folder = (MyFileFolder)selection.get(0);
			// The job runs off the UI thread and captures folder, isForce, timelineSec and shell
			// from this call.
			Job job = Job.create("Timeline Create..", (ICoreRunnable) monitor -> {
				
				PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(), true);
				
				// The total work is the page size, and worked(1) is called once per file, skipped
				// files included, so the bar fills as each file is visited.
				monitor.beginTask("타임라인 일괄 구성..", pageInfo.getSize());
				
				int totalSize = pageInfo.getSize();
				int currentNo = 1;
				int failedCount = 0;
				
				for (MovieFileEntity entity : pageInfo.getList()) {
					
					monitor.setTaskName(String.valueOf(currentNo)+"/"+totalSize+" [" + entity.getFileName() + "] 파일의 Timeline을 구성중입니다.");
					
					// SLOW 코덱 파일은 건너뛴다.
					if (!"SLOW".equals(entity.getMetaVideoCodec())) {
						
						String fileFullPath = entity.getFilePath();
						
						// Without force, a file is processed only when the timeline search for its
						// docId returns nothing; with force, every file whose codec is not SLOW is
						// rebuilt.
						boolean reqAddIndex = false;
						
						if (isForce) {
							reqAddIndex = true;
						} else {
							// 기존 값을 확인해서 없을때만 구성합니다.
							List<TimelineEntity> timelineList = TimelineService.getInstance().search(entity.getDocId());
							if (timelineList.isEmpty()) {
								reqAddIndex = true;
							}
						}
						
						if (reqAddIndex) {
							// 새로 생성
							try {
								List<TimelineEntity> timelineList = TimelineService.getInstance().getTimelineThumb(entity, timelineSec);
								// Existing timeline entries are deleted only in a forced run that
								// produced at least one new entry.
								if (isForce && !timelineList.isEmpty()) {
									// 현재 존재하는 Timeline 정보를 삭제한다.
									TimelineService.getInstance().deleteMediaTimeline(entity.getDocId());
								}
								TimelineService.getInstance().updateTimelineIndex(entity, timelineList);
							} catch (Exception e) {
								// A failure on one file is counted and printed, and the loop moves
								// on to the next file.
								failedCount++;
								e.printStackTrace();
							}
						}
					}
					
					currentNo++;
					
					monitor.worked(1);
					
					// Cancellation is checked after each file's progress is recorded; throwing
					// OperationCanceledException ends the job as canceled, so no completion
					// message is shown.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
				}
				monitor.done();
				// failedCount changes inside the loop, so it is copied to an effectively final
				// local for the lambda; with 3 failures, for example, the message carries the
				// count 3.
				int failed = failedCount;
				// The dialog must open on the UI thread, so the job hands it over through
				// asyncExec.
				sync.asyncExec(()->{
					try {
						AMDialog.inform(shell, "완료", failed == 0 ? "작업이 완료되었습니다." : "작업이 완료되었습니다. 실패: " + failed + "건");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				});
			});
			job.setRule(rule);
			job.setUser(true);
			job.schedule();
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		
		// Only the first selected element is checked; a folder there enables the command, and the
		// rest of the selection is ignored.
		if (selection.get(0) instanceof MyFileFolder) {
			return true;
		}
		
		return false;
	}

}
