/*
 * Finds duplicate movie files recorded in the database and shows them in the gallery part. The
 * command runs the check on a worker thread under a progress dialog. The check first drops entries
 * whose path is missing or not canonical, then computes a CRC32-style hash wherever the stored
 * hash lacks the bracketed form, and queries again if any hash was written. It then adds the rows
 * from the duplicate part-number query. Results are merged without repeats and handed to the UI
 * thread, which either reports that nothing was found or opens the gallery part and posts the
 * list.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.nls.AMMessages;
import com.brametix.util.Utils;
import com.brametix.util.time.BenchmarkTimer;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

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

@Deprecated
public class DuplicateFileHandler {
	/**
	 * Matches a bracketed token made of '[', '_', exactly eight ASCII letters or digits, and ']',
	 * for example "[_1a2b3c4d]". find() accepts the token anywhere in the hash string.
	 */
	static Pattern PTN_UUID_CRC32 = Pattern.compile("(\\[)(_)([0-9a-zA-Z]{8})(\\])");
	
	@Inject IAMPartService amPartService;
	
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;
	
	/**
	 * Set on each execute call so that the UI-thread lambda in duplicatedFileCheck can pass it to
	 * amPartService.
	 */
	EPartService partService;

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell, EPartService partService) {
		this.partService = partService;
		
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		
		try {
			// fork=true runs the check off the UI thread, so every dialog and part change inside
			// it goes through sync. cancelable=false means no cancel button is offered.
			lDialog.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					duplicatedFileCheck(shell, monitor);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		} finally {
			lDialog.close();
		}
	}
	
	private void duplicatedFileCheck(Shell shell, IProgressMonitor inMonitor) {		
		List<MovieFileEntity> dupFileList = new ArrayList<>();
		List<MovieFileEntity> dupFileSizeAndHashList;
		
		try {
			inMonitor.subTask(AMMessages.Duplicate_file_check);
			// Candidate duplicates from the file-size query; getValidFileList labels each one and
			// filters it against the disk before any hashing.
			dupFileSizeAndHashList = AMDB.getMovieFileDB().getDuplicateFileSizeList();
			dupFileSizeAndHashList = getValidFileList(AMMessages.Duplicate_file, dupFileSizeAndHashList);
			
			// One unit of work per candidate plus one for the part-number pass at the end; for
			// example, 5 candidates give 6 units.
			int totalWork = dupFileSizeAndHashList.size()+1;			
			
			inMonitor.beginTask(AMMessages.Extract_duplicate_file, totalWork);
			
			boolean hashUpdated = false;
			for(MovieFileEntity entity : dupFileSizeAndHashList) {
				String uuid = entity.getFileHash();
				// a hash not in CRC32 UUID form gets recomputed
				Matcher m = PTN_UUID_CRC32.matcher(uuid);
				// Clearing uuid routes this entity into the rehash branch below.
				if(!m.find()) uuid = "";
				
				// A failure on one file is printed and that file is skipped; worked(1) in the
				// finally block keeps the progress count matched to totalWork.
				try {
					if(Utils.isEmpty(uuid)) {
						inMonitor.setTaskName("Comparing - " + entity.getFileFullName());
						uuid = FileIDHelper.getCRC32HashUUID(entity.getFilePath());
						entity.setFileHash(uuid);
						// Persists the new hash before the list is queried again below.
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
						hashUpdated = true;
					}
				} catch(Exception ioe) {
					ioe.printStackTrace();
				}finally {
					inMonitor.worked(1);
				}
			}
			
			// Queries again only when a hash was written, because the stored rows then differ from
			// the in-memory list; the refreshed rows are filtered again.
			if(hashUpdated) {
				dupFileSizeAndHashList = AMDB.getMovieFileDB().getDuplicateFileSizeList();
				dupFileSizeAndHashList = getValidFileList(AMMessages.Duplicate_file, dupFileSizeAndHashList);
			}
	
			// contains relies on MovieFileEntity's equals, so an entity returned by both queries
			// is added only once.
			for(MovieFileEntity entity : dupFileSizeAndHashList) {
				if(!dupFileList.contains(entity)) dupFileList.add(entity);
			}
		
			inMonitor.subTask(AMMessages.Duplicate_part_no_check);
			List<MovieFileEntity> dupPartNoList = AMDB.getMovieFileDB().getDuplicatePartNoList();
			dupPartNoList = getValidFileList(AMMessages.Duplicate_part_no, dupPartNoList);
			for(MovieFileEntity entity : dupPartNoList) {
				if(!dupFileList.contains(entity)) dupFileList.add(entity);
			}
			
			// Final unit of the totalWork budget.
			inMonitor.worked(1);
		} finally {
			// Runs even if a query throws; the exception then leaves the runnable and the dialogs
			// below are skipped.
			inMonitor.done();
		}
		

		// This still runs on the worker thread, so both outcomes are shown through syncExec.
		if(dupFileList.isEmpty()) {
			sync.syncExec(() -> 
				MessageDialog.openInformation(shell, "Infom", AMMessages.No_duplicate_file)
			);
			
			return;
		}
		
		sync.syncExec(() -> {
			amPartService.setEPartService(partService);
			List<DuplicateEntity> retList = new ArrayList<>();
			// All duplicates go into one group with sequence 1, so the posted list always holds
			// exactly this one DuplicateEntity.
			DuplicateEntity dupEntity = new DuplicateEntity();
			dupEntity.setSeq(1);
			dupEntity.addAll(dupFileList);
			retList.add(dupEntity);
			System.out.println(dupFileList.size());
			// Shows the gallery part, then posts the one-group list on the changed-duplicate topic
			// for its subscribers.
			amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
			eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", retList);
		});
		
	}
	
	/**
	 * Tags each entity with the label in place and keeps it only if its path exists and already
	 * equals its canonical form. A missing or non-canonical path, such as a relative path, has its
	 * row deleted from the database. An exception during canonicalisation or deletion prints and
	 * skips the entity. Returns a new list.
	 */
	private List<MovieFileEntity> getValidFileList(String label, List<MovieFileEntity> list) {
		List<MovieFileEntity> validList = Lists.newArrayList();
		for(MovieFileEntity entity : list) {
			entity.setLabel(label);
			try {
				File file = new File(entity.getFilePath());
				String orgPath = file.getCanonicalPath();
				if(file.exists()) {
					if(!orgPath.equals(entity.getFilePath())) {
						AMDB.getMovieFileDB().deleteMovieFile(entity.getFilePath());
					} else {
						validList.add(entity);
					}					
				} else {
					AMDB.getMovieFileDB().deleteMovieFile(entity.getFilePath());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return validList;
	}

	public static void main(String[] args) throws IOException {
		String path = "E:\\[Movie]\\[성인]\\상류사회 (박해일,수애) (MOVIE-172010).mp4";
		BenchmarkTimer bm = new BenchmarkTimer();
		bm.start();
		bm.stop();
	}
}
