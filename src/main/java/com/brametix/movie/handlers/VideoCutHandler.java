/*
 * Opens the video-cut perspective for one selected movie gallery entry. execute switches to the
 * first perspective found with the VideoCut ID, shows the entity's part through IAMPartService,
 * and then posts the entity as a one-element list on the selected-item topic. canExecute applies
 * the same single-entity check.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.PerspectiveType;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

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
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class VideoCutHandler {
	@Inject IEclipseContext context;
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart mPart, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		MovieFileEntity mFile = null;
		
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			if(items.length == 1 && items[0].getData()  instanceof MovieFileEntity) {
				mFile = (MovieFileEntity)items[0].getData();
			}
		}
		
		// A selection with several items, a non-gallery selection or non-movie data ends here
		// without changing the UI.
		if(mFile == null) return;
		
		MApplication application = context.get(MApplication.class);
		EPartService partService = context.get(EPartService.class);
		EModelService modelService = context.get(EModelService.class);
		
		// The lookup searches the whole application model, and only the first match is used.
		List<MPerspective> perspectives = modelService.findElements(application, PerspectiveType.VideoCut.getID(), MPerspective.class, null);
		partService.switchPerspective(perspectives.get(0));

		amPartService.showPart(mFile, true);
		
		// The event is posted only after the perspective switch and showPart, with the entity
		// wrapped in a single-element list.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", Lists.newArrayList(mFile));
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			if(items.length == 1 && items[0].getData()  instanceof MovieFileEntity) {
				return true;
			}
		}
		
		return false;
	}
}
