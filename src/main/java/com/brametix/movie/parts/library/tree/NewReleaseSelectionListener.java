/*
 * Reacts to a selection in the date tree. A background job updates the selected DateEntity's movie
 * count, then work moves to the UI thread. There it refreshes the tree if the count changed,
 * publishes the selection to the workbench, and, for day entries that pass the access check, opens
 * the gallery and posts a loading event. setTreeViewer must be called before any selection
 * arrives, because the UI step uses the viewer.
 */
package com.brametix.movie.parts.library.tree;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.DateEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import javax.inject.Inject;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class NewReleaseSelectionListener implements ISelectionChangedListener {

	@Inject private ESelectionService selectionService;
	@Inject
	IAMPartService amPartService;
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;
	
	DateEntity selectEntity;
	NewReleaseTreeViewer viewer;

	public void setTreeViewer(NewReleaseTreeViewer viewer) {
		this.viewer = viewer;
	}

    public void selectionChanged(SelectionChangedEvent event) {
    	if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)event.getSelection();
			// Only the first element is used, even when several are selected. An empty selection
			// gives null and does nothing.
			selectEntity = (DateEntity)ss.getFirstElement();
			if (selectEntity == null) {
				return;
			}
			// A final local copy is captured, so a later selection that overwrites selectEntity
			// cannot change which entity this job updates.
			final DateEntity entity = selectEntity;
			Job job = Job.create("Updated", 
				(ICoreRunnable) (monitor) -> {
					boolean isUpdated = entity.updateMovieCnt();
					// Widget refreshes, workbench services and dialogs need the UI thread.
					// syncExec makes the job wait until this step is done.
					sync.syncExec(new Runnable() {
						public void run() {
							if (isUpdated) {
								viewer.refresh(true);
							}
							selectionService.setSelection(ss.toList());
							
							if (entity.getType() == DateEntity.DateType.Day) {
								String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.DayProduct);
								// A non-empty message means access is denied. The warning is
								// shown, and the gallery is neither opened nor sent a loading
								// event.
								if (Utils.isNotEmpty(accessMsg)) {
									AMDialog.warning("기능 제한", accessMsg);
									return;
								}
								amPartService.showPart("com.brametix.movie.partdescriptor.moviedb.Gallery", false);
								eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", entity);
							}
						}
					});
				});
			job.schedule();
    	}
    }
}
