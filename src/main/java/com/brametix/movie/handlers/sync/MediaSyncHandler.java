/*
 * Starts a background media-info sync over the folders selected in the tree for the Adult, Movie
 * and TV media types. execute rejects an empty, non-folder or tree-node selection and calls
 * isConfirm for the license check and the user's confirmation. It then collects the folders and
 * schedules the job that AbstractSyncJob.getFolderSyncJob returns for the current media type. When
 * that job ends with an OK result, a listener shows a completion notice on the UI thread and posts
 * the first selected folder as the selected entity.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.entity.MovieEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.nls.AMMessages;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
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
import org.eclipse.swt.widgets.Shell;

public class MediaSyncHandler {
 
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;
	
	Hashtable<String,String> reqActorItems = new Hashtable<String,String>(); 
	List<String> categoryList = new ArrayList<String>();
	Hashtable<String, MovieEntity> movieHash = new Hashtable<String, MovieEntity>();
	Shell shell;
	MediaType mediaType;

	@Execute
	public void execute(Shell shell,@Named("org.eclipse.ui.selection") List<?> selection) {
		// The shell and media type go into fields because isConfirm reads them, so they must be
		// set before it is called.
		this.shell = shell;
		
		this.mediaType = AMPropService.getInstance().getMediaType();
		
		if(selection == null || selection.isEmpty()){
			AMDialog.inform( MovieMessages.No_folder_selected);
			return;
		}
		// Only the first element is type-checked here. The loop below checks every element is a
		// MyFileFolder before casting it.
		if(!(selection.get(0) instanceof MyFolder)){
			AMDialog.inform(MovieMessages.No_folder_selected);
			return;
		}
		final MyFolder selFolder = (MyFolder)selection.get(0);
		// This check comes after the MyFolder test, so a folder that is also a MyTreeNodeEntity is
		// refused with a message asking to switch to folder mode.
		if(selection.get(0) instanceof MyTreeNodeEntity){
			AMDialog.inform("가상 폴더에서의 작업은 지원하지 않습니다. 폴더 모드 전환후 이용하시기 바랍니다.");
			return;
		}
		
		// The user confirms before the remaining elements are checked, so a mixed selection is
		// rejected only after confirmation.
		if(!isConfirm() ){
			return;
		}

		List<MyFileFolder> folderList = new ArrayList<>();
		for(Object obj : selection){
			if (!(obj instanceof MyFileFolder)) {
				AMDialog.inform(MovieMessages.No_folder_selected);
				return;
			}
			MyFileFolder folder = (MyFileFolder)obj;
			folderList.add(folder );
		}
		
		final AbstractSyncJob job = AbstractSyncJob.getFolderSyncJob(mediaType,folderList);
		// With a null job nothing is scheduled and no message is shown.
		if(job != null){
			job.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(IJobChangeEvent event) {
					// Only an OK result gets a notice; cancelled or failed jobs end silently here.
					if(event.getResult().isOK()){
						// done runs on the job's thread, so the dialog and post go through
						// syncExec onto the UI thread, which blocks the job thread until they
						// finish.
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
	 * Checks the MediaSync license for the current media type first and returns false with a
	 * warning on any non-empty access message. It then returns false for types other than Adult,
	 * Movie and TV, and otherwise returns the user's answer to a confirmation naming the current
	 * type.
	 */
	protected boolean isConfirm() {
		String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType,
				BRAMETIXFunction.MediaSync);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning(AMMessages.Require_license,
					accessMsg);
			return false;
		}

		if( !(mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) ){
			return false;
		}
		
		String msg = "";
		if(mediaType == MediaType.Adult){
			msg = MovieMessages.Current_media_adult;
		}else if(mediaType == MediaType.Movie){
			msg =  MovieMessages.Current_media_movie;
		}else if(mediaType == MediaType.TV){
			msg =  MovieMessages.Current_media_tv;
		}else{
			return false;
		}


		String confirmMsg = MovieMessages.Do_you_sync_media_info+"\n\n"+msg;
		
		return AMDialog.isConfirmed(shell, "Media Info sync",confirmMsg);
	}

	@CanExecute
	public boolean canExecute(
			@Named("org.eclipse.ui.selection") @Optional List<?> selection) {
		// The media type is read fresh here because the field is only set by execute.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (mediaType == MediaType.Movie || mediaType == MediaType.Adult || mediaType == MediaType.TV) {
			if (selection != null && !selection.isEmpty()) {
				// Only the first element is tested to enable the command; execute validates the
				// rest.
				if (selection.get(0) instanceof MyFileFolder) {
					return true;
				}
			}
		}

		return false;
	}
}
