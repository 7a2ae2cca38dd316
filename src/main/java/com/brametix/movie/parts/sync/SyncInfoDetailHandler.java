/*
 * Opens the first selected movie's reference URL with the desktop's default program, and enables
 * the command only when the active selection is a non-empty list that starts with a movie entity.
 */
package com.brametix.movie.parts.sync;

import com.brametix.entity.MovieEntity;
import com.brametix.util.Utils;

import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class SyncInfoDetailHandler {

	@Execute
	public void execute(Shell shell,
			@Named (IServiceConstants.ACTIVE_SELECTION) List<MovieEntity> selList) {
		if ( Utils.isEmpty(selList) ) {
			return;
		}
				
		// Only the first movie of a multi-selection is opened; the others are ignored.
		MovieEntity movie = selList.get(0);
		String url = movie.getRefUrl();
		// A movie without a reference URL does nothing instead of launching an empty target.
		if ( Utils.isNotEmpty(url)) {
			Program.launch(url);
		}
	}

	@CanExecute
	public boolean canExecute ( @Named (IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if ( selection instanceof List ) {
			if ( Utils.isEmpty((List<?>)selection) ) {
				return false;
			}else {
				// Only the first element's type is checked, so a mixed list that starts with a
				// movie still enables the command.
				if ( ((List<Object>) selection).get(0) instanceof MovieEntity ) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

}
