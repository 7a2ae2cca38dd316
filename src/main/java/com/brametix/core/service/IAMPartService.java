package com.brametix.core.service;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

import com.brametix.entity.AMEntity;

/**
 * Opens, shows and hides the program's parts. Part ids are descriptor ids, optionally with a
 * ":secondary" name for a second instance (see {@link PartsHelper}). Each descriptor has its stack;
 * an id that is not open yet is created there. activate gives the part the focus, otherwise it is only
 * brought to the top of its stack.
 */
public interface IAMPartService {

	/** Shows the part with this id (opening it when needed). */
	MPart showPart(String partId, boolean activate);

	/**
	 * Shows the parts for a chosen entity, from the part where it was chosen:
	 * <ul>
	 * <li>an item (file, title, similar-image hit): the linked detail parts the window-link settings
	 * switch on (media info, preview, cover, related files, timeline, similar videos) in the main
	 * perspective, the cut part in the VideoCut perspective;</li>
	 * <li>a container (folder, actor, category, studio, ...) or null: the list part for the current
	 * display type, of the display family of source, in source's stack (a display switch); when source
	 * is no list part, the file list of the shown perspective and, for an actor, the actor profile. A
	 * fixed source hands the entity to the new list, which stays fixed; a support sub part is left as
	 * it is.</li>
	 * </ul>
	 * Returns the first part shown, or null.
	 */
	MPart showPart(MPart source, AMEntity entity, boolean activate);

	/** {@link #showPart(MPart, AMEntity, boolean)} with the focus on the shown part. */
	MPart showPart(MPart source, AMEntity entity);

	/** {@link #showPart(MPart, AMEntity, boolean)} without a source part. */
	MPart showPart(AMEntity entity, boolean activate);

	/**
	 * Shows the part with this id in the given stack (opening it at index when it is not in the stack),
	 * without the focus, labelled with the entity it is opened for.
	 */
	MPart showPart(AMEntity entity, String partId, String stackId, int index);

	/**
	 * Shows exactly this part: no linked parts, the other display types of its family are hidden, and
	 * a fixed mark is taken away since the caller hands it new content.
	 */
	MPart onlyShowPart(String partId, boolean activate);

	/** Hides the part, unless it is a support sub part or the list part of the current display type. */
	void hidePart(MPart part);

	/** Hides the part with this id; force removes it from the model. */
	void hidePart(String partId, boolean force);

	/** Shows the parts for the entity as showPart does and posts it as the chosen entity. */
	void selectedEntity(MPart source, AMEntity entity, boolean activate);

	/** Uses this part service (of a window) instead of the one of the active window. */
	void setEPartService(EPartService partService);
}
