/*
 * Deletes the timeline entities behind the selected gallery items after a confirmation dialog.
 * Each entity is removed from the timeline index, and a deleted-item event is posted for it. The
 * command is enabled only while the active selection holds at least one item.
 */
package com.brametix.movie.parts.timeline.handlers;

import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class TimelineDeleteHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional GalleryItem[] items) {
		deleteTimeline(items, eventBroker);
	}

	/**
	 * Static, with the broker passed in, so it needs no handler instance; a null array returns
	 * before any confirmation is shown.
	 */
	public static void deleteTimeline(GalleryItem[] items, IEventBroker eventBroker) {
		if (items == null)
			return;

		boolean isDelete = AMDialog.isConfirmed("확인", "선택된 타임라인을 삭제하시겠습니까?");

		if (!isDelete)
			return;

		for (GalleryItem item : items) {

			// Items whose data is not a TimelineEntity are skipped without notice.
			if (item.getData() instanceof TimelineEntity) {

				TimelineEntity entity = (TimelineEntity) item.getData();
				TimelineService.getInstance().deleteIndex(entity);

				// post delivers the event asynchronously, so listeners may run after this loop has
				// finished.
				eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
			}
		}
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		if (items == null)
			return false;
		if (items.length < 1)
			return false;
		return true;
	}

}
