/*
 * Asks for confirmation, then posts a save event on one topic. The payload is an empty entity
 * whose type tells listeners which kind of data to save. The type is chosen from the active part's
 * element id or part object.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.movie.parts.category.CategoryManageTablePart;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Shell;

public class SaveHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named("e4ActivePart") MPart aPart) {

		if (!AMDialog.isConfirmed("변경된 정보를 저장하시겠습니까?"))
			return;

		// The checks run in order and the first match wins. A part that matches none posts
		// nothing. post delivers the event asynchronously.
		if (aPart.getElementId().startsWith("com.brametix.movie.partdescriptor.EntPart")) {
			eventBroker.post("TOPIC_BRAMETIX/save", new ActorEntity());
		} else if (aPart.getObject() instanceof CategoryManageTablePart) {
			eventBroker.post("TOPIC_BRAMETIX/save", new CategoryEntity());
		} else if (aPart.getElementId().startsWith("com.brametix.movie.partdescriptor.moviefile.Table")) {
			eventBroker.post("TOPIC_BRAMETIX/save", new MovieFileEntity());
		} else if (aPart.getElementId().startsWith("com.brametix.movie.partdescriptor.NationGroupTablePart")) {
			eventBroker.post("TOPIC_BRAMETIX/save", new NationGroupEntity());
		}
	}
}
