/*
 * Eclipse e4 command handler that moves the workbench to the video-cut perspective, enabled only
 * for three media types. execute takes the application model, part service and model service from
 * the injected context, finds perspectives carrying the VideoCut ID and switches to the first one
 * found.
 */
package com.brametix.videocut.parts.handlers;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public class OpenVideoCutHandler {
	@Inject
	IEclipseContext context;
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart part) {
		MApplication mApp = context.get(MApplication.class);
		EPartService partService = context.get(EPartService.class);
		EModelService modelService = context.get(EModelService.class);

		// The application model must contain a perspective with this ID; otherwise findElements
		// returns an empty list and get(0) throws IndexOutOfBoundsException.
		List<MPerspective> list = modelService.findElements(mApp, PerspectiveType.VideoCut.getID(), MPerspective.class, null);
		partService.switchPerspective(list.get(0));
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		// Enablement depends only on the media type in the preference service; any other value,
		// including null, disables the command.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) {
			return true;
		}
		return false;
	}

}
