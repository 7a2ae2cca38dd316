/*
 * Switches the workbench to the video-merge perspective. execute takes the application model, the
 * part service and the model service from the injected Eclipse context. It looks up perspectives
 * whose ID matches PerspectiveType.VideoMerge and switches to the first match. canExecute enables
 * the command only for certain media types read from the preference service.
 */
package com.brametix.videomerge.parts.file.handlers;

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

@SuppressWarnings("restriction")
public class OpenVideoMergeHandler {

	@Inject
	IEclipseContext context;

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(final Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart ) {

		MApplication application = context.get(MApplication.class);
		EPartService partService = context.get(EPartService.class);
		EModelService modelService = context.get(EModelService.class);

		// perspective ID로 대상 MPerspective 검색
		List<MPerspective> searchPerspectives = modelService.findElements(application
				, PerspectiveType.VideoMerge.getID(), MPerspective.class, null);
		// Expects at least one matching perspective in the model, because an empty result list
		// makes get(0) throw IndexOutOfBoundsException.
		partService.switchPerspective(searchPerspectives.get(0));

	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart) {

		AMPropService ampService = AMPropService.getInstance();
		MediaType mt = ampService.getMediaType();

		// Checked before the switch, because switching on a null enum throws NullPointerException.
		if(mt == null) {
			return false;
		}

		// Adult, Movie and TV enable the command; every other media type disables it.
		switch (mt) {
		case Adult:
		case Movie:
		case TV:
			return true;
		default:
			return false;
		}

	}

}
