/*
 * Finds file records that share a part number, only when the Adult media type is active and the
 * user confirms, inside a cancellable progress dialog. Records from the database are bucketed by
 * part number plus part gubun. Each new bucket gets the next sequence number and a readable label.
 * The buckets are sorted and, on the UI thread, the gallery part is shown and the list is posted
 * on the same topic the hash-based handler uses.
 */
package com.brametix.movie.handlers;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * 중복된 품번을 찾는다.
 */
public class DuplicatePartNoHandler {
	
	public enum DuplicateFindType {
		Complete,
		Similar,
		Similar_Target
	}
	
	@Inject private IEventBroker eventBroker;
	@Inject private UISynchronize sync;
	@Inject private IAMPartService amPartService;
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart) {
		MediaType mediaType = ConfigManager.instance().getMediaType();
		// Part numbers are managed only in the Adult module, so every other media type is turned
		// away with a notice.
		if (mediaType != MediaType.Adult) {
			AMDialog.inform("성인 모듈로 전환후 사용해주세요.(품번 관리가 가능한 모듈에서만 지원하는 기능입니다.)");
			return;
		}

		boolean isConfirm = AMDialog.isConfirmed(shell, "확인", "품번을 기준으로 중복된 파일을 찾으시겠습니까 ?");
		if (isConfirm == false) return;
		
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		try {
			lDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					List<MovieFileEntity> dupFileList = AMDB.getMovieFileDB().getDuplicatedPartNoList();
					// When nothing is found, the runnable returns without showing a message.
					if (dupFileList.isEmpty()) return;
					Map<String, DuplicateEntity> groupMap = new HashMap<>();
					int seq = 1;
					for (MovieFileEntity mFile : dupFileList) {
						// The key joins part number and gubun with an underscore, so "ABC-123"
						// with gubun "A" gives "ABC-123_A"; the same number with another gubun
						// forms a separate group.
						String group = mFile.getPartNo() + "_" + mFile.getPartGubun();
						DuplicateEntity dupEntity = groupMap.get(group);
						if (dupEntity == null) {
							dupEntity = new DuplicateEntity();
							// Sequence numbers follow the order in which each group first appears
							// in the query result.
							dupEntity.setSeq(seq++);
							dupEntity.setGubun(mFile.getPartNo() + " " + mFile.getPartGubun());
							dupEntity.add(mFile);
							groupMap.put(group, dupEntity);
						} else {
							dupEntity.add(mFile);
						}						
					}
					List<DuplicateEntity> dupList = new ArrayList<DuplicateEntity>(groupMap.values());
					// Sorted by DuplicateEntity's natural ordering, since HashMap values come back
					// in no set order.
					Collections.sort(dupList);
					
					// asyncExec queues the UI work without waiting, so monitor.done below may run
					// before the gallery opens.
					sync.asyncExec(() -> {
						amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
						eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", dupList);
					});
					monitor.done();
				}
			});
		} catch (Exception ex) {
			// A failure inside the runnable arrives here wrapped in InvocationTargetException and
			// is only printed.
			ex.printStackTrace();
		}		
	}
}
