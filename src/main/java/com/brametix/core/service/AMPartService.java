package com.brametix.core.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.PerspectiveType;

/**
 * The part routing of the application window. It lives in the application context and finds the
 * window, model and part services when it is used.
 * <p>
 * It also posts TOPIC_BRAMETIX/PERSPECTIVE_CHANGE with the MPerspective whenever the shown perspective
 * changes.
 */
public class AMPartService implements IAMPartService {

	private static final String P = PartsHelper.PART_PREFIX;
	private static final String APP = "com.brametix.app.partdescriptor.";
	private static final String STACK = "com.brametix.app.partstack.";

	public static final String INFO_MEDIA_PART = P + "InfoMediaPart";
	public static final String PREVIEW_PART = P + "InfoMediaPlayerPart";
	public static final String IMAGE_VIEW_PART = APP + "ImageViewPart";
	public static final String RELATED_FILE_PART = P + "RelatedFileTabPart";
	public static final String TIMELINE_PART = P + "timelinePart";
	public static final String IMAGE_COMPARE_PART = P + "ImageComparePart";
	public static final String ACTOR_INFO_PART = P + "InfoActPart";
	public static final String VIDEO_CUT_PART = P + "VideoCutPart";

	/** The stack each part descriptor opens in (ids not listed open in the main center stack). */
	private static final Map<String, String> STACKS = Map.ofEntries(
			// navigation
			Map.entry(APP + "FolderTreePart", STACK + "main.left"),
			Map.entry(P + "ActorGalleryTabPart", STACK + "main.left"),
			Map.entry(P + "CategoryGalleryPart", STACK + "main.left"),
			Map.entry(P + "StudioGalleryPart", STACK + "main.left"),
			Map.entry(P + "AdultLibraryPart", STACK + "main.left"),
			// lists of files and titles
			Map.entry(P + "moviefile.Gallery", STACK + "main.center"),
			Map.entry(P + "moviefile.Table", STACK + "main.center"),
			Map.entry(P + "moviefile.Live", STACK + "main.center"),
			Map.entry(P + "moviefile.Timeline", STACK + "main.center"),
			Map.entry(P + "moviedb.Gallery", STACK + "main.center"),
			Map.entry(P + "moviedb.Table", STACK + "main.center"),
			Map.entry(P + "moviedb.WebTable", STACK + "main.center"),
			// details of the chosen entity
			Map.entry(INFO_MEDIA_PART, STACK + "main.right"),
			Map.entry(IMAGE_VIEW_PART, STACK + "main.right"),
			Map.entry(ACTOR_INFO_PART, STACK + "main.right"),
			Map.entry(P + "FileInfoPart", STACK + "main.right"),
			Map.entry(P + "MovieTagModifyPart", STACK + "main.right"),
			Map.entry(P + "CoverChangeTabPart", STACK + "main.right"),
			Map.entry(P + "MediaSyncPart", STACK + "main.right"),
			Map.entry(P + "ManualAdultSyncTabPart", STACK + "main.right"),
			Map.entry(PREVIEW_PART, STACK + "main.bottom"),
			Map.entry(TIMELINE_PART, STACK + "main.bottom"),
			Map.entry(P + "MyTimelineGalleryPart", STACK + "main.bottom"),
			Map.entry(RELATED_FILE_PART, STACK + "main.bottom"),
			Map.entry(P + "RelatedActorPart", STACK + "main.bottom"),
			Map.entry(P + "RelatedMakerPart", STACK + "main.bottom"),
			Map.entry(P + "RelatedPartNoPart", STACK + "main.bottom"),
			Map.entry(IMAGE_COMPARE_PART, STACK + "main.bottom"),
			Map.entry(P + "EPFileTablePart", STACK + "main.bottom"),
			Map.entry(APP + "BRAMETIXWebPart", STACK + "main.bottom"),
			// management perspective
			Map.entry(P + "EntPart", STACK + "management.main"),
			Map.entry(P + "NationGroupTablePart", STACK + "management.main"),
			Map.entry(P + "CategoryManageTablePart", STACK + "management.main"),
			// video cut and merge perspectives
			Map.entry(P + "SimpleFileListPart", STACK + "videocut.left"),
			Map.entry(VIDEO_CUT_PART, STACK + "videocut.center"),
			Map.entry(P + "FileVideoInfoPart", STACK + "videomerge.center"));

	private static final String DEFAULT_STACK = STACK + "main.center";

	/** The display types of the list families, for hiding the other ones. */
	private static final String[] DISPLAY_VIEWS = { "Gallery", "Table", "Live", "Timeline", "WebTable" };

	private final IEclipseContext appContext;
	private EPartService partService;

	public AMPartService(IEclipseContext appContext, IEventBroker eventBroker) {
		this.appContext = appContext;
		eventBroker.subscribe(UIEvents.ElementContainer.TOPIC_SELECTEDELEMENT, event -> {
			Object element = event.getProperty(UIEvents.EventTags.ELEMENT);
			Object newValue = event.getProperty(UIEvents.EventTags.NEW_VALUE);
			if(element instanceof MPerspectiveStack && newValue instanceof MPerspective) {
				eventBroker.post("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE", newValue);
			}
		});
	}

	@Override
	public void setEPartService(EPartService partService) {
		this.partService = partService;
	}

	@Override
	public MPart showPart(String partId, boolean activate) {
		MPart part = findPart(partId);
		if(part == null) {
			part = createPart(partId, null, -1);
		}
		return show(part, activate);
	}

	@Override
	public MPart showPart(MPart source, AMEntity entity) {
		return showPart(source, entity, true);
	}

	@Override
	public MPart showPart(AMEntity entity, boolean activate) {
		return showPart(null, entity, activate);
	}

	@Override
	public MPart showPart(MPart source, AMEntity entity, boolean activate) {
		if(PartsHelper.isItemEntity(entity)) {
			return showLinkedParts(entity, activate);
		}
		if(PartsHelper.isSupportSubPart(source)) {
			// a sub part stays as it is; what it posts again is its own
			PartsHelper.markKeptEntity(entity, source);
			return source;
		}
		MPart part;
		if(PartsHelper.isDisplayPart(source)) {
			// the same list in the current display type, in place of the source
			String partId = PartsHelper.convertDisplayPartId(source.getElementId());
			Object parent = source.getParent();
			MPartStack stack = parent instanceof MPartStack ? (MPartStack) parent : null;
			part = partId.equals(source.getElementId()) ? source : findPart(partId);
			if(part == null) {
				part = createPart(partId, stack, stack == null ? -1 : stack.getChildren().indexOf(source) + 1);
			}
			part = show(part, activate);
			if(PartsHelper.isFixedPart(source) && part != null && part != source) {
				// a fixed list hands its entity to its successor directly, which stays fixed to it
				PartsHelper.markKeptEntity(entity, source);
				PartsHelper.releaseFixedPart(part);
				if(entity != null && part.getObject() instanceof AMPart) {
					((AMPart<?>) part.getObject()).sendEntity(entity);
				}
				PartsHelper.setFixedPart(part);
			}
		} else {
			part = showLinked(listPartId(), activate);
			if(entity instanceof ActorEntity) {
				showLinked(ACTOR_INFO_PART, false);
			}
		}
		if(entity != null && part != null && part.getObject() instanceof AMPart) {
			// the caller posts the entity right after; the selection the list kept while hidden, handed on
			// only once it is shown, would load along with it
			((AMPart<?>) part.getObject()).dropPendingSelection();
		}
		return part;
	}

	@Override
	public MPart showPart(AMEntity entity, String partId, String stackId, int index) {
		MPartStack stack = findStack(stackId);
		MPart part = null;
		if(stack != null) {
			for(MUIElement child : stack.getChildren()) {
				if(child instanceof MPart && partId.equals(child.getElementId())) {
					part = (MPart) child;
					break;
				}
			}
		}
		if(part == null) {
			part = createPart(partId, stack, index);
		}
		if(part != null && entity != null) {
			part.setLabel(entity.getDisplayName());
		}
		return show(part, false);
	}

	@Override
	public MPart onlyShowPart(String partId, boolean activate) {
		MPart part = showPart(partId, activate);
		if(part == null) {
			return null;
		}
		PartsHelper.releaseFixedPart(part);
		String family = PartsHelper.getFamily(partId);
		if(family != null) {
			String secondary = PartsHelper.getSecondary(partId);
			for(String view : DISPLAY_VIEWS) {
				String otherId = family + view + (secondary == null ? "" : ":" + secondary);
				if(otherId.equals(part.getElementId())) {
					continue;
				}
				MPart other = findPart(otherId);
				if(other != null && other.isToBeRendered()) {
					partService().hidePart(other);
				}
			}
		}
		return part;
	}

	@Override
	public void hidePart(MPart part) {
		if(part == null || PartsHelper.isSupportSubPart(part)) {
			return;
		}
		if(PartsHelper.isDisplayPart(part) && part.getElementId().equals(PartsHelper.convertDisplayPartId(part.getElementId()))) {
			// it is the list of the current display type itself (the catalogue has no Live or Timeline list)
			return;
		}
		partService().hidePart(part);
	}

	@Override
	public void hidePart(String partId, boolean force) {
		MPart part = findPart(partId);
		if(part != null) {
			partService().hidePart(part, force);
		}
	}

	@Override
	public void selectedEntity(MPart source, AMEntity entity, boolean activate) {
		showPart(source, entity, activate);
		if(entity != null) {
			List<Object> list = new ArrayList<>();
			list.add(entity);
			appContext.get(IEventBroker.class).post(AMPart.TOPIC_SELECTED_ENTITY, list);
		}
	}

	/**
	 * The detail parts of a chosen item that the window-link settings switch on, in the shown
	 * perspective only, without the focus (the cut part of the VideoCut perspective takes it when asked);
	 * the media info part is returned.
	 */
	private MPart showLinkedParts(AMEntity entity, boolean activate) {
		MPerspective perspective = activePerspective();
		String perspectiveId = perspective == null ? "" : perspective.getElementId();
		if(PerspectiveType.VideoCut.getID().equals(perspectiveId)) {
			return entity instanceof MovieFileEntity ? showLinked(VIDEO_CUT_PART, activate) : null;
		}
		if(!PerspectiveType.main.getID().equals(perspectiveId)) {
			return null;
		}
		AMPropService prefs = AMPropService.getInstance();
		boolean file = entity instanceof MovieFileEntity;
		boolean media = file || entity instanceof MovieEntity;
		// parts sharing a stack: the one shown last is on top
		if(prefs.getBoolean(PropType.Use_CoverView) && (media || entity instanceof IndexEntity)) {
			showLinked(IMAGE_VIEW_PART, false);
		}
		MPart first = null;
		if(prefs.getBoolean(PropType.Use_MediaInfo) && media) {
			first = showLinked(INFO_MEDIA_PART, false);
		}
		if(prefs.getBoolean(PropType.Use_Related_File) && file) {
			showLinked(RELATED_FILE_PART, false);
		}
		if(prefs.getBoolean(PropType.Use_Image_Compare) && file) {
			showLinked(IMAGE_COMPARE_PART, false);
		}
		if(prefs.getBoolean(PropType.Gallery_UseTimeline) && file) {
			showLinked(TIMELINE_PART, false);
		}
		if(prefs.getBoolean(PropType.Movie_Preview) && (file || entity instanceof IndexEntity)) {
			showLinked(PREVIEW_PART, false);
		}
		return first;
	}

	/**
	 * The list part of the shown perspective: the file list of the current display type in the main
	 * perspective, the file lists of the cut and merge perspectives; null elsewhere.
	 */
	private String listPartId() {
		MPerspective perspective = activePerspective();
		String perspectiveId = perspective == null ? PerspectiveType.main.getID() : perspective.getElementId();
		if(PerspectiveType.main.getID().equals(perspectiveId)) {
			return PartsHelper.convertDisplayPartId(PartsHelper.FILE_FAMILY + MediaDisplayType.Gallery.name());
		} else if(PerspectiveType.VideoCut.getID().equals(perspectiveId)) {
			return P + "SimpleFileListPart";
		} else if(PerspectiveType.VideoMerge.getID().equals(perspectiveId)) {
			return P + "FileVideoInfoPart";
		}
		return null;
	}

	/** Shows the part when it is in, or its stack belongs to, the shown perspective; else null. */
	private MPart showLinked(String partId, boolean activate) {
		if(partId == null) {
			return null;
		}
		MPerspective perspective = activePerspective();
		MPart part = null;
		for(MPart candidate : modelService().findElements(perspective != null ? perspective : window(), partId, MPart.class, null)) {
			if(!PartsHelper.isSupportSubPart(candidate)) {
				part = candidate;
				break;
			}
		}
		if(part == null) {
			MPartStack stack = findStack(stackIdFor(partId));
			if(stack == null || modelService().getPerspectiveFor(stack) != perspective) {
				return null;
			}
			part = createPart(partId, stack, -1);
		}
		return part == null ? null : partService().showPart(part, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}

	/**
	 * The part with this id: first in the shown perspective, then anywhere in the window. Support
	 * sub parts are left out.
	 */
	private MPart findPart(String partId) {
		MPerspective perspective = activePerspective();
		if(perspective != null) {
			for(MPart part : modelService().findElements(perspective, partId, MPart.class, null)) {
				if(!PartsHelper.isSupportSubPart(part)) {
					return part;
				}
			}
		}
		for(MPart part : modelService().findElements(window(), partId, MPart.class, null)) {
			if(!PartsHelper.isSupportSubPart(part)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Creates the part from its descriptor (the id without ":secondary") and puts it into stack, or its
	 * own stack, at index (the end for -1). Null when there is no such descriptor.
	 */
	private MPart createPart(String partId, MPartStack stack, int index) {
		String descriptorId = PartsHelper.baseId(partId);
		MPart part = partService().createPart(descriptorId);
		if(part == null) {
			return null;
		}
		part.setElementId(partId);
		MPartStack target = stack != null ? stack : findStack(stackIdFor(descriptorId));
		if(target != null) {
			int size = target.getChildren().size();
			target.getChildren().add(index < 0 || index > size ? size : index, part);
		}
		return part;
	}

	/** Shows the part, switching to its perspective first when another one is shown. */
	private MPart show(MPart part, boolean activate) {
		if(part == null) {
			return null;
		}
		MPerspective perspective = modelService().getPerspectiveFor(part);
		if(perspective != null && perspective != activePerspective()) {
			partService().switchPerspective(perspective);
		}
		return partService().showPart(part, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}

	private static String stackIdFor(String partId) {
		return STACKS.getOrDefault(PartsHelper.baseId(partId), DEFAULT_STACK);
	}

	private MPartStack findStack(String stackId) {
		if(stackId == null) {
			return null;
		}
		List<MPartStack> stacks = modelService().findElements(window(), stackId, MPartStack.class, null);
		return stacks.isEmpty() ? null : stacks.get(0);
	}

	private MPerspective activePerspective() {
		MWindow window = window();
		return window == null ? null : modelService().getActivePerspective(window);
	}

	private MWindow window() {
		MApplication app = appContext.get(MApplication.class);
		MWindow window = app.getSelectedElement();
		if(window == null && !app.getChildren().isEmpty()) {
			window = app.getChildren().get(0);
		}
		return window;
	}

	private EModelService modelService() {
		return appContext.get(EModelService.class);
	}

	private EPartService partService() {
		if(partService != null) {
			return partService;
		}
		MWindow window = window();
		IEclipseContext context = window != null && window.getContext() != null ? window.getContext() : appContext;
		return context.get(EPartService.class);
	}
}
