/*
 * Runs the manual sync of the active part when that part implements IManualAdultSyncTabPart. Any
 * other part does nothing. canExecute enables the command only for a non-empty list selection
 * whose first element is a MovieEntity.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.MovieEntity;
import com.brametix.movie.parts.sync.adult.IManualAdultSyncTabPart;
import com.brametix.util.Utils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Shell;

public class SyncSaveAdultHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named("e4ActivePart") MPart aPart,
			@Named("org.eclipse.ui.selection") List<MovieEntity> selList) {
		if (!(aPart.getObject() instanceof IManualAdultSyncTabPart))
			return;

		IManualAdultSyncTabPart adultSyncPart = (IManualAdultSyncTabPart) aPart.getObject();
		adultSyncPart.sync();
	}

	@CanExecute
	public boolean canExecute(@Named("org.eclipse.ui.selection") Object selection) {
		// Only the first element's type is checked. The rest of the list is not inspected.
		if (selection instanceof List<?>) {
			if (Utils.isEmpty((List) selection))
				return false;

			if (((List) selection).get(0) instanceof MovieEntity)
				return true;
		}
		return false;

	}
}
