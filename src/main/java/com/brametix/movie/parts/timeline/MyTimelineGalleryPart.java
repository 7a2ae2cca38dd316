/*
 * Shows the user's timeline entries as a thumbnail gallery with its own context menu. A
 * MyFileFolder arriving on the sub-entity topic triggers a reload: the timeline list for the
 * current media type is fetched, checked, sorted and handed to galleryLoading, which rebuilds
 * every item. Add and delete events edit timelineList and then either rebuild the gallery or
 * remove one item. A single click publishes the clicked entry and a double click plays it.
 * timelineList is the backing list shared by all these handlers.
 */
package com.brametix.movie.parts.timeline;

import com.brametix.model.preferences.AMPropService;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineService;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.type.MediaType;
import com.brametix.player.service.PlayerService;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MyTimelineGalleryPart extends AbstractGalleryPart<TimelineEntity> {
	private Composite parent;
	@Inject
	private UISynchronize sync;
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private EMenuService menuService;
	@Inject
	private ESelectionService selectionService;
	@Inject
	IEclipseContext context;

	private MyFileFolder entity;
	NoGroupRenderer gr;
	/**
	 * Cell width and height in pixels, handed to the group renderer in createComposite.
	 */
	int imgX = 220;
	int imgY = 195;
	TableCombo sizeTC;
	Composite headerComp;
	Label indexMsgLbl;
	
	/**
	 * The entries currently shown; galleryLoading replaces it wholesale, and the add and delete
	 * handlers edit it in place.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();

	@PostConstruct
	public void createComposite(Composite parent) {
		this.parent = parent;
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);
		setMediaType(AMPropService.getInstance().getMediaType());
		gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		gr = new NoGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gallery.setGroupRenderer(gr);
		// The gallery draws in lower quality while the user scrolls and switches back to higher
		// quality after 500 ms.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		menuService.registerContextMenu(gallery, "com.brametix.movie.popupmenu.mytimelinepopup");
		
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The selection is cleared first, so a press that hits no item leaves it null
				// rather than holding the previous items; ExportPBFHandler.canExecute treats null
				// as disabled.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if (selection == null || selection.length < 1) {
					return;
				}
				selectionService.setSelection(selection);
				GalleryItem item = selection[0];
				// e.count is the press count: the first press posts only the first selected entry
				// as a one-element list, and the second press of a double click plays it, since
				// mouseDoubleClick does nothing.
				if (e.count == 1) {
					TimelineEntity timelineEntity = (TimelineEntity) item.getData();
					List<TimelineEntity> list = new ArrayList<>();
					list.add(timelineEntity);
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
				} else if (e.count == 2) {
					TimelineEntity iEntity = (TimelineEntity) item.getData();
					try {
						PlayerService.getInstance().play(context, null, iEntity);
					} catch (IOException e1) {
						// When the player cannot start, the user is warned and the part keeps
						// running.
						AMDialog.warning(parent.getShell(), "플레이어 오류",
								"다음 팟 플레이어가 설치되어있지 않았거나 파일이 존재하지 않습니다.");
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

	}
	
	@Override
	public void refresh() {
		
	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}
		
	protected void receiveSelectedEntity(List<Object> entityList) {
		if(gallery.isDisposed()) {
			return;
		}

		// Only the first element is inspected; an empty list, or one whose first element is not a
		// MyFileFolder, leaves the gallery unchanged.
		if(entityList.isEmpty()) {
			return;
		}
		if(!(entityList.get(0) instanceof MyFileFolder)) {
			return;
		}

		this.entity = (MyFileFolder) entityList.get(0);
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// The stored folder only triggers the reload; the list itself is fetched by media type
		// name.
		List<TimelineEntity> list = TimelineService.getInstance().getUserTimelineList(mediaType.name(), 1);
		TimelineService.getInstance().checkTimelineEntity(list);
		
		// Sorting by the entities' natural order keeps the same order that timlineAdded keeps.
		Collections.sort(list);
		// 타임라인 로딩
		galleryLoading(list);
	}
	
	public void galleryLoading(List<TimelineEntity> list) {
		// The old list is cleared before the new one is assigned; timlineAdded passes a copy, so
		// the list cleared here is never the one being loaded.
		this.timelineList.clear();
		galleryClear();
		this.timelineList = list;
		if(gallery.isDisposed() || gallery == null) {
			return;
		}
		
        try {
        	// All items go under this one group item; NoGroupRenderer draws it without a header,
        	// and removeGalleryItem walks its children.
        	GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			addItemToGroup(group, list, false);
			
			parent.redraw();
			parent.layout();
			parent.update();
			gallery.redraw();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		for (TimelineEntity timelineEntity : list) {
			// An entry without image data stays in timelineList but gets no gallery item.
			if(timelineEntity.getImageData() == null) {
				continue;
			}

			// Each Image holds a native resource; the dispose listener below frees it when its
			// item is disposed, so clearing or rebuilding the gallery releases every thumbnail.
			Image itemImage = new Image(parent.getDisplay(), new ByteArrayInputStream(timelineEntity.getImageData()));
			
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			item.setData(timelineEntity);
			String displayName = timelineEntity.getDisplayName();
			item.setText(displayName);
			
			item.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!itemImage.isDisposed()) {
						itemImage.dispose();
					}
				}
			});

			// A rating above zero puts the matching star image in the item's top-left overlay.
			if (timelineEntity.getMyRate() > 0) {
				item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getMyStarImg(timelineEntity.getMyRate()));
			}

		}
	}

	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {
		// Matching uses TimelineEntity.equals; the first matching item is removed and the search
		// stops.
		timelineList.remove(entity);
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if(item.isDisposed()) {
					continue;
				}
				if(!(item.getData() instanceof TimelineEntity)) {
					continue;
				}
				TimelineEntity itemEntity = (TimelineEntity) item.getData();
				if(itemEntity.equals(entity)) {
					gallery.remove(item);
					return;
				}
			}
		}
	}
	
	@Inject
	@Optional
	public void timlineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity) {
		if(entity == null) {
			return;
		}
		// The entry is added and the list re-sorted, then the whole gallery is rebuilt from a copy
		// instead of inserting one item.
		timelineList.add(entity);
		Collections.sort(timelineList);
		
		galleryLoading(new ArrayList<TimelineEntity>(timelineList));
	}
	
	@PreDestroy
	public void destroy() {
		// The dispose check stops a gallery that is already disposed from being cleared again.
		if (!gallery.isDisposed()) {
			gallery.clearAll();
			gallery.dispose();
		}
	}

}
