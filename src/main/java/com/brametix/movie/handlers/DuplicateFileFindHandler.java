/*
 * Searches for duplicate videos through LireService in one of three modes, chosen by a command
 * parameter that must equal an enum constant name. After a confirmation, each mode runs inside a
 * forked, cancelable ProgressMonitorDialog. The image index is refreshed first and the search runs
 * afterwards. The gallery part is then shown and the resulting list posted on
 * CHANGED_DUPLICATED_FILE, both from an asyncExec on the UI thread. Complete searches everything
 * for exact duplicates, Similar passes the monitor and 94.0, and Similar_Target also limits the
 * search to the active gallery's full list. An unrecognised parameter is only logged.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.indexer.service.LireService;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.ui.AMDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateFileFindHandler {
	private static final Logger logger = LoggerFactory.getLogger(DuplicateFileFindHandler.class);
	
	/**
	 * Parameters are compared with name() case-sensitively, so the command value must spell a
	 * constant exactly.
	 */
	public static enum DuplicateFindType {
		Complete, Similar, Similar_Target;
	}
	
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private UISynchronize sync;
	@Inject
	private IAMPartService amPartService;

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Named(IServiceConstants.ACTIVE_PART) MPart mPart,
			@Named("com.brametix.movie.commandparameter.duplicateFindType") String param) {
		
		if(DuplicateFindType.Complete.name().equals(param)) {
			
			boolean isConfirm = AMDialog.isConfirmed(shell, "확인", "영상을 기준으로 완전한 중복 파일을 찾으시겠습니까?\n영상을 최신상태로 인덱싱후에 진행됩니다." );
			if(isConfirm) {
				ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);

				try {
					// fork=true runs the runnable off the UI thread, which is why UI work is
					// handed to sync.asyncExec. cancelable=true shows a Cancel button.
					lDialog.run(true, true, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						OperationCanceledException {
							// Indexing runs before the search so that recently added videos are
							// included.
							LireService.getInstance().imageIndexing(monitor);
							final List<DuplicateEntity> dupList = LireService.getInstance().findAllDuplicates();
							
							// asyncExec queues the UI update and returns at once, so
							// monitor.done() does not wait for the part to appear.
							sync.asyncExec(() -> {
								amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
								eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", dupList);
							});

							monitor.done();
						}
					});
				} catch (InterruptedException ex) {
					MessageDialog.openInformation(shell, "확인", "중복 파일 검색이 취소되었습니다.");
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageDialog.openError(shell, "오류", "중복 파일 검색 중 오류가 발생했습니다.");
				}
			}
		} else if(DuplicateFindType.Similar.name().equals(param)) {

			boolean isConfirm = AMDialog.isConfirmed(shell, "확인", "영상을 기준으로 중복 파일(화질, 해상도 고려)을 찾으시겠습니까?\n영상을 최신 상태로 인덱싱후에 진행되며, 파일수에 따라 시간이 소요될수 있습니다." );
			if(isConfirm) {
				ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);

				try {
					lDialog.run(true, true, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						OperationCanceledException {
							LireService.getInstance().imageIndexing(monitor);
							// Same value as in the Similar_Target branch, but without a target
							// list, so the whole library is searched.
							final List<DuplicateEntity> dupList = LireService.getInstance().findAllDuplicates(monitor, 94.0 );
							
							sync.asyncExec(() -> {
								amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
								eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", dupList);
							});
							monitor.done();
						}
					});
				} catch (InterruptedException ex) {
					MessageDialog.openInformation(shell, "확인", "중복 파일 검색이 취소되었습니다.");
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageDialog.openError(shell, "오류", "중복 파일 검색 중 오류가 발생했습니다.");
				}
			}
		} else if(DuplicateFindType.Similar_Target.name().equals(param)) {

			// If the active part is not the movie gallery, this mode does nothing and shows no
			// dialog.
			if(mPart.getObject() instanceof MovieFileGalleryPart) {
				MovieFileGalleryPart galleryPart = (MovieFileGalleryPart) mPart.getObject();
				// The list is read on the UI thread before the dialog opens and is captured by the
				// runnable.
				List<MovieFileEntity> targetList = galleryPart.getFullList();
				
				boolean isConfirm = AMDialog.isConfirmed(shell, "확인", "갤러리의 영상에 한해서, 중복 파일(화질, 해상도 고려)을 검사하시겠습니까?\n영상을 최신 상태로 인덱싱후에 진행되며, 파일수에 따라 시간이 소요될수 있습니다." );
				if(isConfirm) {
					ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
					
					try {
						lDialog.run(true, true, new IRunnableWithProgress() {
							public void run(final IProgressMonitor monitor) throws InvocationTargetException,
							OperationCanceledException {
								LireService.getInstance().imageIndexing(monitor);
								// The search is limited to the gallery's full list rather than the
								// whole library.
								final List<DuplicateEntity> dupList = LireService.getInstance().findAllDuplicates(monitor, 94.0, targetList);
								
								sync.asyncExec(() -> {
									amPartService.showPart("com.brametix.movie.partdescriptor.moviefile.Gallery", true);
									eventBroker.post("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE", dupList);
								});
								monitor.done();
							}
						});
					} catch (InterruptedException ex) {
						MessageDialog.openInformation(shell, "확인", "중복 파일 검색이 취소되었습니다.");
					} catch (Exception ex) {
						ex.printStackTrace();
						MessageDialog.openError(shell, "오류", "중복 파일 검색 중 오류가 발생했습니다.");
					}
				}
				
			}
		} else {
			// Reached for a null or unrecognised parameter, and no dialog is shown.
			logger.error("duplicate find type error : " + param);
		}
	}
	
}
