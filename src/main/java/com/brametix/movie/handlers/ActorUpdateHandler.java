/*
 * Asks for confirmation, then runs an actor update for the current media type inside a modal
 * progress dialog, and afterwards tells the user to refresh to see the results. The command is
 * enabled only when the current media type is Adult, Movie or TV.
 */
package com.brametix.movie.handlers;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.job.ActorUpdater;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ActorUpdateHandler {
	
	@Inject UISynchronize  sync;
	
	@Execute
	public void execute(Shell shell) {
		// The media type is read on the UI thread before the work starts, and the runnable
		// captures it.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		
		String title =  MovieMessages.Do_you_update_all_actor;
		String confirmMsg = MovieMessages.Do_you_update_all_actor_desc;
		boolean isConfirm =  AMDialog.isConfirmed(shell, title, confirmMsg);
		if (isConfirm) {
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
			lDialog.open();
			
			try {
				
				// run(true, true, ...) runs the runnable on a non-UI thread and lets the user
				// cancel it. The call blocks until the runnable returns, and the updater gets the
				// dialog's monitor so it can report progress and notice cancellation.
				lDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						ActorUpdater  updater = new ActorUpdater(mediaType, monitor);
						updater.update();
					}
				});
				
				
			} catch (InvocationTargetException | InterruptedException e) {
				// Failures are shown and cancellation is printed, and the completion notice below
				// is skipped.
				if (e instanceof InvocationTargetException) AMDialog.showException(e); else e.printStackTrace();
				return;
			} finally {
				// The dialog is closed after success, failure and cancellation alike, before
				// either the return in the catch or the completion notice.
				lDialog.close();
			}
			
			AMDialog.notify("작업 완료", "작업이 완되었습니다. 새로 고침하여 확인하세요.");
		}
	}
	
	@CanExecute
	public boolean canExecute() {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		
		if (mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) {
			return true;
		}
		
		return false;
	}

	
}
