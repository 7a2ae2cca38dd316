/*
 * Looks up perspectives in the application model by the id passed as the command parameter and
 * switches the window to the first match; an id that matches nothing leaves the current
 * perspective as it is.
 */
package com.brametix.app.handlers;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Shows the perspective whose id the command parameter names (the Window menu).
 */
public class SwitchPerspectiveHandler {

	public static final String PARAM_PERSPECTIVE = "com.brametix.app.commandparameter.perspective";

	@Execute
	public void execute(@Named(PARAM_PERSPECTIVE) String perspectiveId, MApplication application, EModelService modelService,
			EPartService partService){
		// A null tag list filters the search only by id and type.
		List<MPerspective> perspectives = modelService.findElements(application, perspectiveId, MPerspective.class, null);
		if(!perspectives.isEmpty()){
			partService.switchPerspective(perspectives.get(0));
		}
	}
}
