/*
 * Starts a background thumbnail-generation job over the selected folders after a license check and
 * a method choice. execute accepts the selection only when every element is a real file folder and
 * none is a tree node. getFaceDetectType then checks access for the current media type and asks
 * the user for a face-detection mode; a null result means nothing is started. The job runs
 * asynchronously. Its completion listener returns to the UI thread to notify the user and post the
 * first folder as the selected entity. canExecute enables the command only for the Movie, Adult
 * and TV media types with a file folder first in the selection.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.movie.job.sync.ImageThumbSyncJob;
import com.brametix.nebula.dialog.ChoiceItem;
import com.brametix.nebula.dialog.Dialog;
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
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageThumbSyncHandler {
	private static final Logger logger = LoggerFactory.getLogger(ImageThumbSyncHandler.class);

	@Inject UISynchronize sync;
	@Inject IEventBroker eventBroker;
	
	/**
	 * Holds the shell from the latest execute call; the shown code only writes it.
	 */
	Shell shell;
	
	@Execute
	public void execute(Shell shell
			, @Named("org.eclipse.ui.selection") List<?> selection
			) {
		this.shell = shell;
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (selection == null || selection.isEmpty()) {
			AMDialog.inform(MovieMessages.No_folder_selected);
			return;
		}

		// Only the first element is type-checked here. The loop below checks every element is a
		// MyFileFolder before casting it.
		if (!(selection.get(0) instanceof MyFolder)) {
			AMDialog.inform(MovieMessages.No_folder_selected);
			return;
		}

		MyFolder selFolder = (MyFolder) selection.get(0); 
		logger.debug("ImageThumbSyncHandler selFolder:" + selFolder);

		// A tree-node folder is rejected even though it passed the MyFolder check above. The
		// message here is fixed text, not taken from MovieMessages.
		if(selection.get(0) instanceof MyTreeNodeEntity) {
			AMDialog.inform("가상 폴더에서의 작업은 지원하지 않습니다. 폴더 모드 전환후 이용하시기 바랍니다.");
			return;
		}
		
		List<MyFileFolder> folderList = new ArrayList<>();
		// One element that is not a MyFileFolder anywhere in the selection aborts the whole
		// command before any job is created.
		for(Object obj: selection) {
			if (!(obj instanceof MyFileFolder)) {
				AMDialog.inform(MovieMessages.No_folder_selected);
				return;
			}
			MyFileFolder folder = (MyFileFolder) obj;
			folderList.add(folder);
		}
		
		final FaceDetectType faceDetectType = getFaceDetectType(mediaType);
		if(faceDetectType != null) {
			AbstractSyncJob job = new ImageThumbSyncJob(folderList, faceDetectType);
			
			// The listener is attached before schedule so that the job's done event cannot be
			// missed.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// done runs on the job's thread. Only an OK result triggers the notification;
					// other results are not reported by this listener.
					if(event.getResult().isOK()) {
						// syncExec blocks the job thread until the dialog and the event post have
						// finished on the UI thread, where UI calls must run.
						sync.syncExec(new Runnable() {
							@Override
							public void run() {
								AMDialog.notify("알림", MovieMessages.Completed);
								eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selFolder);
							}
						});
					}
				}
			});
			
			job.schedule();
		}		
	}
	
	protected FaceDetectType getFaceDetectType(MediaType mediaType) {
		// A non-empty message means thumbnail images are not licensed for this media type. The
		// message is shown and null is returned, so execute starts nothing.
		String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.ThumbImage);
		if(Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("License warning", accessMsg);
			return null;
		}

		ChoiceItem[] items = {new ChoiceItem(MovieMessages.Face_apply
					, MovieMessages.Face_apply_description)
			, new ChoiceItem(MovieMessages.Female_face_apply
					, MovieMessages.Female_face_apply_description)
			, new ChoiceItem(MovieMessages.Random_apply
					, MovieMessages.Random_apply_description)
			, new ChoiceItem(MovieMessages.Cancel
					, MovieMessages.Cancel)
		};
		
		FaceDetectType detectType;
		// Returns the index of the chosen item, with 0 as the default. Indices 0, 1 and 2 map to
		// the three detection modes; 3 (Cancel) or any other value returns null.
		int type = Dialog.choice(MovieMessages.Choice_thumb_method
				, ""
				, 0, items);
		
		if(type == 0) {
			detectType = FaceDetectType.MaleOrFemale;
		} else if(type == 1) {
			detectType = FaceDetectType.Female;
		} else if(type == 2) {
			detectType = FaceDetectType.None;
		} else {
			return null;
		}
		
		return detectType;
	}

	@CanExecute
	public boolean canExecute(@Named("org.eclipse.ui.selection") @Optional 
							 List<?> selection) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// Only the first element is type-checked here; execute checks the rest.
		if(mediaType == MediaType.Movie || mediaType == MediaType.Adult || mediaType == MediaType.TV) {
			if(selection != null && !selection.isEmpty()) {
				if(selection.get(0) instanceof MyFileFolder){
					return true;
				} else {
					return false;
				}
			}
		}
		
		return false;
		
	}
}
