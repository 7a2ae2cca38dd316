package com.brametix.core.parts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Control;
import org.osgi.service.event.Event;

import com.brametix.core.service.PartsHelper;
import com.brametix.entity.AMEntity;
import com.brametix.model.type.MediaType;

/**
 * Base of the program's parts. It keeps the part's model element and media type and hands each
 * entity chosen elsewhere (topic {@value #TOPIC_SELECTED_ENTITY}) to {@link #receiveSelectedEntity(List)}
 * as a list.
 * <p>
 * The topic carries a list of entities or a single entity (a single one is handed on as a one-element
 * list). A part gets a selection only when
 * <ul>
 * <li>it is a non-empty list of entities of one kind (every part reads the first element and most cast
 * all elements to its class),</li>
 * <li>the part is not fixed ({@link PartsHelper#isFixedPart(Object)}) and did not send the entity itself
 * (the entity's event part id is not this part's id); an entity a fixed or support sub part posts again
 * ({@link PartsHelper#markKeptEntity}) reaches support sub parts only,</li>
 * <li>the part is not a list part ({@link PartsHelper#isListViewPart(MPart)}) while the selection is an
 * item (a file, title, timeline mark, similar-image hit): list parts show the contents of containers.</li>
 * </ul>
 * A part that is hidden behind another part of its stack gets the last such selection when it comes to
 * the top, unless it is shown for an entity that is handed on right after (the display switch, a folder
 * tree entry, a category or studio tile); a part of another perspective than the shown one does not get
 * it. A part made after the selection (opened, or shown again after it was hidden) gets it in the same
 * way, when it would have taken it and its perspective was the shown one; an entity posted or sent to it
 * as it is shown comes first and replaces it.
 */
public abstract class AMPart<T> {

	public static final String TOPIC_SELECTED_ENTITY = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";
	/** Topic by which a part made after the selection hands it to itself; the data is the part. */
	public static final String TOPIC_HAND_OVER = "TOPIC_BRAMETIX/HAND_OVER_SELECTION";
	/** Key of the window's transient data that keeps the last selection (a {@link Choice}). */
	private static final String CURRENT_CHOICE = "com.brametix.currentChoice";

	@Inject
	@Optional
	protected MPart mPart;

	@Inject
	@Optional
	protected UISynchronize sync;

	@Inject
	@Optional
	private EModelService amModelService;

	@Inject
	@Optional
	private IEventBroker amEventBroker;

	/** Media type of the shown entities; none until the part first loads (bringToTop loads a part whose type differs). */
	protected MediaType mediaType;

	/** Element id of the perspective that holds the part ("" outside a perspective). */
	protected String ownerPerspective = "";

	private String partID;
	/** The selection handed on last. */
	private List<Object> lastEntityList;
	/** A selection kept for the moment the hidden part comes to the top. */
	private List<Object> pendingEntityList;
	/** The selection made before the part was, for the part to hand to itself (see amPartInit). */
	private List<Object> earlierEntityList;

	/** The selection posted last and the perspective shown then. */
	private record Choice(List<Object> list, MPerspective perspective) {
	}

	@PostConstruct
	void amPartInit() {
		if(mPart != null && amModelService != null) {
			MPerspective perspective = amModelService.getPerspectiveFor(mPart);
			ownerPerspective = perspective == null ? "" : perspective.getElementId();
			MWindow window = amModelService.getTopLevelWindowFor(mPart);
			Choice choice = window == null ? null : (Choice) window.getTransientData().get(CURRENT_CHOICE);
			if(choice != null && (perspective == null || perspective == choice.perspective()) && isAcceptable(choice.list())
					&& sync != null && amEventBroker != null) {
				earlierEntityList = new ArrayList<>(choice.list());
				// through the broker once the caller is done: what it posts or sends along with showing the part comes first
				sync.asyncExec(() -> amEventBroker.post(TOPIC_HAND_OVER, this));
			}
		}
	}

	/**
	 * Takes in a chosen entity or list of entities. The part's own reaction is
	 * {@link #receiveSelectedEntity(List)}.
	 */
	protected abstract void receiveSelectedEntity(List<Object> entityList);

	/** Reloads the part: hands the selection received last to it again. */
	public void refresh() {
		if(lastEntityList != null) {
			receiveSelectedEntity(lastEntityList);
		}
	}

	/**
	 * Builds the part's contents. Parts that are made with new instead of by injection build their
	 * controls here; parts made by injection build them in their PostConstruct method.
	 */
	public void createComposite() {
	}

	/**
	 * Hands an entity to this part directly, whatever the filters of the selection topic say; the
	 * caller chose the part.
	 */
	public void sendEntity(AMEntity entity) {
		if(entity == null) {
			return;
		}
		List<Object> list = new ArrayList<>();
		list.add(entity);
		deliver(list);
	}

	/** The entities the part lists; a part without a list of its own has none. */
	@SuppressWarnings("rawtypes")
	public List getList() {
		return new ArrayList<>();
	}

	/** The selection handed to the part last, or null. */
	protected List<Object> getLastEntityList() {
		return lastEntityList == null ? null : Collections.unmodifiableList(lastEntityList);
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/** Sets the id by which entities this part sends are marked (AMEntity#setEventPartId). */
	public void setPartID(String partID) {
		this.partID = partID;
	}

	/** The id set with setPartID, else the element id of the part. */
	public String getPartID() {
		if(partID != null) {
			return partID;
		}
		return mPart == null ? null : mPart.getElementId();
	}

	@Inject
	@Optional
	void amPartSelectedEntity(@UIEventTopic(TOPIC_SELECTED_ENTITY) Object data) {
		List<Object> list = toEntityList(data);
		MWindow window = mPart == null || amModelService == null ? null : amModelService.getTopLevelWindowFor(mPart);
		if(window != null && list != null) {
			window.getTransientData().put(CURRENT_CHOICE, new Choice(toEntityList(data), amModelService.getActivePerspective(window)));
		}
		if(!isAcceptable(list)) {
			return;
		}
		if(isShown()) {
			deliver(list);
		} else if(isInShownPerspective()) {
			pendingEntityList = list;
		}
	}

	/**
	 * Hands a part made after the selection that selection (see amPartInit), unless it got or keeps another
	 * since; a hidden part gets it when it comes to the top.
	 */
	@Inject
	@Optional
	void amPartHandOver(@UIEventTopic(TOPIC_HAND_OVER) Object part) {
		if(part == this && lastEntityList == null && pendingEntityList == null && isAcceptable(earlierEntityList)) {
			pendingEntityList = earlierEntityList;
			if(isShown()) {
				deliver(pendingEntityList);
			}
		}
	}

	/**
	 * Forgets the selection kept for the moment the part comes to the top: the caller shows the part and
	 * hands it its entity right after.
	 */
	public void dropPendingSelection() {
		pendingEntityList = null;
	}

	/** A tab or perspective changed: a part that came to the top gets its waiting selection. */
	@Inject
	@Optional
	void amPartStackChanged(@UIEventTopic(UIEvents.ElementContainer.TOPIC_SELECTEDELEMENT) Event event) {
		deliverPendingLater();
	}

	@Inject
	@Optional
	void amPartBroughtToTop(@UIEventTopic(UIEvents.UILifeCycle.BRINGTOTOP) Event event) {
		deliverPendingLater();
	}

	private void deliverPendingLater() {
		if(pendingEntityList == null || sync == null) {
			return;
		}
		// the renderers update the widgets on the same model change; check once they are done
		sync.asyncExec(() -> {
			if(pendingEntityList != null && isShown()) {
				deliver(pendingEntityList);
			}
		});
	}

	private void deliver(List<Object> list) {
		pendingEntityList = null;
		lastEntityList = list;
		receiveSelectedEntity(list);
	}

	private static List<Object> toEntityList(Object data) {
		if(data instanceof List<?>) {
			return new ArrayList<>((List<?>) data);
		}
		if(data instanceof AMEntity) {
			List<Object> list = new ArrayList<>();
			list.add(data);
			return list;
		}
		return null;
	}

	private boolean isAcceptable(List<Object> list) {
		if(list == null || list.isEmpty() || mPart == null) {
			return false;
		}
		Object first = list.get(0);
		if(!(first instanceof AMEntity)) {
			return false;
		}
		for(Object obj : list) {
			if(!first.getClass().isInstance(obj)) {
				return false;
			}
		}
		if(PartsHelper.isFixedPart(mPart)) {
			return false;
		}
		String sender = ((AMEntity) first).getEventPartId();
		if(sender != null && sender.equals(getPartID())) {
			return false;
		}
		if(PartsHelper.isKeptEntity((AMEntity) first) && !PartsHelper.isSupportSubPart(mPart)) {
			return false;
		}
		return !(PartsHelper.isListViewPart(mPart) && PartsHelper.isItemEntity(first));
	}

	/**
	 * True while the part's controls are on screen (rendered, on top of its stack, perspective shown). A
	 * list part reacts to the display switch only while shown.
	 */
	protected boolean isShown() {
		if(mPart == null || !mPart.isToBeRendered() || !mPart.isVisible()) {
			return false;
		}
		Object widget = mPart.getWidget();
		return widget instanceof Control && !((Control) widget).isDisposed() && ((Control) widget).isVisible();
	}

	private boolean isInShownPerspective() {
		if(amModelService == null || !mPart.isToBeRendered()) {
			return false;
		}
		MPerspective perspective = amModelService.getPerspectiveFor(mPart);
		if(perspective == null) {
			return true;
		}
		MElementContainer<MUIElement> stack = perspective.getParent();
		return stack == null || stack.getSelectedElement() == perspective;
	}
}
