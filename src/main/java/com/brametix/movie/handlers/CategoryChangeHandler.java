/*
 * Opens a dual-list dialog of categories for the current media type, starting from an empty list,
 * and when the user confirms, passes the chosen list to the JSON helper. The class is marked
 * deprecated.
 */
package com.brametix.movie.handlers;

import com.brametix.core.parts.AMPart;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.MovieDualListDialog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class CategoryChangeHandler {
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart) {
		
		if (mPart.getObject() instanceof AMPart) {
			AMPart<?> amPart = (AMPart<?>) mPart.getObject();
			List<?> list = amPart.getList();
			
			if (list!=null) {
				if (list.isEmpty()) {
				}
			}
		}
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		
		MovieDualListDialog dlg = new MovieDualListDialog(shell, MovieDualListDialog.DataType.Category, new ArrayList<String>(), mediaType);
		if (dlg.open()==MovieDualListDialog.OK) {
			
			// The worked list is the set of categories the user chose in the dialog; it is read
			// only after an OK result.
			List<String> list = dlg.getWorkedList();
			
			AMJsonHelper.toJson(list);
		}
	}

}
