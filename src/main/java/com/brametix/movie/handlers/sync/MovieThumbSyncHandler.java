/*
 * Creates movie preview thumbnails for the selected folders in a background MovieThumbSyncJob.
 * execute rejects an empty, non-folder or tree-node selection and requires every element to be a
 * MyFileFolder. It then asks isConfirm, which checks the ThumbMovie license and opens a
 * confirmation dialog. When the job ends with an OK result, a listener shows a completion notice
 * on the UI thread and posts the first selected folder as the selected entity. canExecute enables
 * the command for Movie, Adult and TV when the first element is a MyFileFolder.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.movie.job.sync.MovieThumbSyncJob;
import com.brametix.nls.AMMessages;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MovieThumbSyncHandler {
	
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell,@Named("org.eclipse.ui.selection") List<?> selection) {
		// Stored so isConfirm can use it as the dialog parent.
		this.shell = shell;
		
		// The media type only feeds the license check; the same job class runs for every type.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(selection == null || selection.isEmpty()){
			AMDialog.inform(MovieMessages.No_folder_selected);
			return;
		}
		if(!(selection.get(0) instanceof MyFolder)){
			AMDialog.inform(MovieMessages.No_folder_selected);
			return;
		}
		final MyFolder selFolder = (MyFolder)selection.get(0);
		if(selection.get(0) instanceof MyTreeNodeEntity){
			AMDialog.inform("가상 폴더에서의 작업은 지원하지 않습니다. 폴더 모드 전환후 이용하시기 바랍니다.");
			return;
		}
		
		// Every element is checked to be a MyFileFolder before it is cast.
		List<MyFileFolder> folderList = new ArrayList<>();
		for(Object obj : selection){
			if (!(obj instanceof MyFileFolder)) {
				AMDialog.inform(MovieMessages.No_folder_selected);
				return;
			}
			MyFileFolder folder = (MyFileFolder)obj;
			folderList.add(folder );
		}

		// The user is asked only after every element has passed the folder check, so an invalid
		// selection is rejected without a prompt.
		boolean isConfirm = isConfirm(mediaType);
		
		if(isConfirm){
			AbstractSyncJob job = new MovieThumbSyncJob(folderList);
			job.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(IJobChangeEvent event) {
					// Only an OK result gets a notice; syncExec moves the dialog and post from the
					// job's thread onto the UI thread.
					if(event.getResult().isOK()){
						sync.syncExec(new Runnable(){
							@Override
							public void run() {
								AMDialog.notify("알림", MovieMessages.Completed);
								eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM",selFolder);
							}
						});
					}
					
				}
				
			});
			job.schedule();
		}
		
		
	}
	
	/**
	 * Set by execute before isConfirm uses it as the dialog parent.
	 */
	Shell shell;
	/**
	 * A non-empty access message means the ThumbMovie license check failed: a warning is shown and
	 * false returned without asking the user.
	 */
	protected boolean isConfirm(MediaType mediaType) {
		String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType,
				BRAMETIXFunction.ThumbMovie);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning( AMMessages.Require_license,accessMsg);
			return false;
		}
		
		// openConfirm returns true only when the user presses OK.
		return MessageDialog.openConfirm(shell, "Confirm", MovieMessages.Do_you_create_movie_preview);
	}

	@CanExecute
	public boolean canExecute(
			@Named("org.eclipse.ui.selection") @Optional List<?> selection) {
		
		// The media type is read from preferences at each call, so enablement follows changes to
		// the current type.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (mediaType == MediaType.Movie || mediaType == MediaType.Adult || mediaType == MediaType.TV) {
			if (selection != null && !selection.isEmpty()) {
				if (selection.get(0) instanceof MyFileFolder) {
					return true;
				}
			}
		}

		return false;
	}
}
