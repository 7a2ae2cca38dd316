/*
 * Builds the video cut screen: a horizontal sash holding a player composite on the left and a cut
 * list composite on the right. Both children are created inside this part and get the part's
 * Eclipse context injected, so their injected services come from that context. The part itself
 * does no refreshing and ignores selected entities.
 */
package com.brametix.videocut.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.composite.VideoCutPlayerComp;
import com.brametix.videocut.parts.comp.VideoCutListComp;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import com.brametix.ui.widgets.CustomSashForm;

public class VideoCutPart extends AMPart<MovieFileEntity> {
	@Inject
	private IEclipseContext context;

	@Inject
	UISynchronize  sync;
	@Inject
	ESelectionService selectionService;
	@Inject
	EMenuService menuService;
	@Inject
	IAMPartService amPartService;
	@Inject
	IEventBroker eventBroker;

	private CustomSashForm mainSash;

	@PostConstruct
	public void postConstruct(Composite parent) {
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(parent);
		GridLayoutFactory.fillDefaults()
				.spacing(0, 0)
				.margins(0, 0)
				.numColumns(1)
				.applyTo(parent);

		mainSash = new CustomSashForm(parent, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainSash);
		GridLayoutFactory.fillDefaults().spacing(0, 0)
				.margins(0, 0)
				.numColumns(1)
				.applyTo(mainSash);

		// The sash is configured so that its left side, where the player is added, is not hidden,
		// and the divider is 15 pixels wide.
		mainSash.setNoHideLeft(true);
		mainSash.setSashWidth(15);

		VideoCutPlayerComp playerComp = new VideoCutPlayerComp(mainSash);
		// The composite is built with new, so dependency injection happens only through this
		// explicit call with the part's context.
		ContextInjectionFactory.inject(playerComp, context);

		VideoCutListComp cutInfoComp = new VideoCutListComp(mainSash);
		ContextInjectionFactory.inject(cutInfoComp, context);

		// The weights follow the order in which the children were added, so the player gets 10 of
		// 13 parts of the width and the list 3.
		mainSash.setWeights(new int[] { 10, 3 });

	}

	@Override
	public void refresh() {
	}

	protected void receiveSelectedEntity(List<Object> entityList) {
	}

}
