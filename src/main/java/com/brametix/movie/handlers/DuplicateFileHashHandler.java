/*
 * Runs a user-confirmed search for byte-identical media files inside a cancellable progress
 * dialog. The worker thread first gives every non-image file record of the configured media type a
 * content hash, if its stored UUID is not one yet, and saves each updated record. It then asks the
 * database for records that share a UUID and groups them by that UUID. Back on the UI thread, each
 * group becomes a DuplicateEntity holding only files still on disk, the gallery part is shown, and
 * the list is posted on the duplicate-file topic. The partService field carries the part service
 * from execute to that UI-thread step.
 */
package com.brametix.movie.handlers;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.model.type.MediaType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.time.BenchmarkTimer;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 *중복된 파일이 있는지 진행한다.
 */
public class DuplicateFileHashHandler {
	
	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;
	
	EPartService partService;
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			EPartService ePartService
			) {
		
		// Kept in a field because duplicatedFileCheck, running later on the worker thread, hands
		// it to amPartService inside the UI-thread block.
		partService = ePartService;
		boolean isOk = AMDialog.isConfirmed("중복 파일 찾기", "완전하게 동일한 파일을 빠르게 찾습니다. \n\n새로운 파일 체계로 전환이 되지 않은 경우 처리 작업이 진행됩니다.");
		if (isOk == false) return;
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		try {
			// The first true forks the work onto a non-UI thread and the second makes it
			// cancellable, so any UI work inside must go through sync.
			lDialog.run(true, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
				duplicatedFileCheck(shell, monitor);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// Failures from the runnable, or an interrupt, are only printed; the user sees no
			// error message.
			e.printStackTrace();
		} finally {
			lDialog.close();
		}
	}

	private void duplicatedFileCheck(Shell shell, IProgressMonitor pMomitor) {
		try {
			MediaType mediaType = ConfigManager.instance().getMediaType();
			pMomitor.subTask("완전하게 동일한 파일을 찾습니다.");
			List<MovieFileEntity> allMovieList = AMDB.getMovieFileDB().getMovieFileAllExceptImage(mediaType);
			// One unit per file plus one for the grouping step, so 40 files give 41 units.
			int totalWork = allMovieList.size() + 1;
			
			pMomitor.beginTask("완전하게 동일한 파일을 찾는 중입니다.", totalWork);
			for (MovieFileEntity entity : allMovieList) {
				// Cancelling only stops hashing; the duplicate query below still runs on whatever
				// hashes are stored.
				if (pMomitor.isCanceled()) break;
				String uuid = entity.getFileUUID();
				try {
					if (FileIDHelper.isAMHash(uuid) == false) {
						pMomitor.setTaskName("Hash값이 없는 파일에 대해서 추출중 - " + entity.getFileFullName());
						uuid = FileIDHelper.extractAMHashId(new File(entity.getFilePath()));
						entity.setFileUUID(uuid);
						// The record is saved at once so that the duplicate query below sees the
						// new hash.
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
					}
				} catch (Exception ioe) {
					// A failure on one file, such as an unreadable path, is printed and the loop
					// moves on; the finally block still counts its unit.
					ioe.printStackTrace();
				} finally {
					pMomitor.worked(1);
				}
			}
			
	        List<MovieFileEntity> dupFileList = AMDB.getMovieFileDB().getDuplicatedFileList(mediaType);
	        Map<String, List<MovieFileEntity>> dupMap = dupFileList.stream().collect(
					Collectors.groupingBy(FileTypeEntity::getFileUUID));
	        pMomitor.worked(1);
	        
	        if (dupFileList.isEmpty()) {
				// The dialog must open on the UI thread, and syncExec keeps the worker waiting
				// until the user closes it.
				sync.syncExec(() -> {
					MessageDialog.openInformation(shell, "Infom", AMMessages.No_duplicate_file);
				});
				return;
			}
	        
	        // syncExec blocks the worker until the gallery is shown and the event is posted, so
	        // done in the finally block runs afterwards.
	        sync.syncExec(() -> {
				amPartService.setEPartService(partService);
				List<DuplicateEntity> retList = new ArrayList<DuplicateEntity>();
				// Groups are numbered from 1 in the HashMap's key order, which is not sorted.
				int i = 1;
				for (String uuid : dupMap.keySet()) {
					List<MovieFileEntity> sameFileList = dupMap.get(uuid);
					DuplicateEntity dupEntity = new DuplicateEntity();
					for (MovieFileEntity mFile : sameFileList) {
		                File file = new File(mFile.getFilePath());
		                // Records whose file is gone are left out, but their group is still added
		                // to the list.
		                if (file.exists()) {
		                	dupEntity.setSeq(i);
		                	dupEntity.add(mFile);
		                }
					}
					i++;
					retList.add(dupEntity);
				}
				amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
				eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", retList);
			});
	        
		} finally {
			// Runs on every path, including the early return and exceptions.
			pMomitor.done();
		}
	}

	
	public static void main(String args[]) throws IOException {
		
		String path = "E:\\[Movie]\\[성인]\\상류사회 (박해일,수애) (MOVIE-172010).mp4";
		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();
		bm.stop();
	}
	

}
