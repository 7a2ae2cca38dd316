/*
 * Shows studio entities in a gallery inside a one-tab, bottom-aligned tab folder. That tab's
 * control and data are an injected StudioGalleryComp whose gallery also gets a popup menu. Part
 * activation syncs the media type from ConfigManager and refreshes when it changed. An entity
 * refresh event toggles that item's star overlay only and leaves its text as it is. Lookups go
 * through the selected tab's data, so postConstruct must create and select the tab first.
 */
package com.brametix.movie.parts.tab;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.entity.StudioEntity;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.tab.comp.AbstractGalleryCompPart;
import com.brametix.movie.parts.tab.comp.StudioGalleryComp;
import com.brametix.resource.AMImages;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.event.Event;

public class StudioGalleryPart extends AMPart<StudioEntity> implements ITabPart {

	@Inject private EMenuService menuService;
	@Inject private IEclipseContext context;
	private CTabFolder tabFolder;
	private boolean firstLoaded = false;

	/**
	 * The DI container uses this injected no-argument constructor to create the part.
	 */
	@Inject
	public StudioGalleryPart() {
	}

	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {

		parent.setLayout(new FillLayout());

		tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2,1);
		tabFolder.setLayoutData(data);
		tabFolder.setSelectionForeground(GUIHelper.getColor(99, 99, 200));
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent evt) {
				CTabItem item = tabFolder.getSelection();
				ITabItem viewer = (ITabItem) item.getData();
			}
		});

		CTabItem tabItem = createTab1Item();
		// refresh and getCurrentGallery read the selected tab, so a tab must be selected before
		// any event arrives.
		tabFolder.setSelection(tabItem);
	}


	private CTabItem createTab1Item() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("전체");

		StudioGalleryComp viewer = new StudioGalleryComp(StudioGalleryPart.this, SWT.NONE);
		ContextInjectionFactory.inject(viewer, context);

		// The menu is bound to the gallery control under the studio popup menu id, not to the
		// enclosing comp.
		menuService.registerContextMenu(viewer.getGallery(), "com.brametix.app.popupmenu.studio");

		tabItem.setControl(viewer);
		// Tab data holds the comp so that refresh and getCurrentGallery can recover it.
		tabItem.setData(viewer);
		return tabItem;
	}

    @Inject
    @Optional
    public void handleBringToTop(@UIEventTopic("org/eclipse/e4/ui/LifeCycle/bringToTop") Event event) {
    	// Only activation of this part's own mPart counts, and even then the viewer reloads only
    	// if the configured media type changed.
    	if (mPart == event.getProperty("ChangedElement")) {
    		MediaType newMediaType = ConfigManager.instance().getMediaType();
    		if(getMediaType() != newMediaType) {
    			setMediaType(newMediaType);
    			this.refresh();
    		}
    	}
    }

    @Override
    public void refresh() {
		MediaType mediaType = this.getMediaType();
		CTabItem item = tabFolder.getSelection();
		@SuppressWarnings("unchecked")
		ITabItem viewer = (ITabItem) item.getData();
		// These six media types reload the viewer, and any other type empties it.
		if(mediaType == MediaType.Adult || mediaType == MediaType.AdultImage || mediaType == MediaType.Movie || mediaType == MediaType.TV || mediaType == MediaType.Image || mediaType == MediaType.Music) {
			viewer.refresh();
		} else {
			viewer.clear();
		}
	}

    /**
     * This relies on the selected tab's data being an AbstractGalleryCompPart, as createTab1Item
     * sets it.
     */
    public Gallery getCurrentGallery() {
		CTabItem item = tabFolder.getSelection();
		@SuppressWarnings("unchecked")
		AbstractGalleryCompPart<StudioEntity> viewer = (AbstractGalleryCompPart<StudioEntity>) item.getData();
		return viewer.getGallery();
    }

	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") StudioEntity entity) {
		Gallery gallery = getCurrentGallery();
		// The scan looks through group children for the first item equal to the entity; unlike the
		// category part, only the overlay changes, not the text.
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				StudioEntity itemEntity = (StudioEntity)item.getData();
				if(itemEntity.equals(entity)) {
					// rated items get a star overlay
					if(entity.getMyRate() > 0) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getMyStarImg(6));
					} else {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", null);
					}
					// Repainting only this item makes the overlay change visible.
					gallery.redraw(item);
					return;
				}
			}
		}
	}


	protected void receiveSelectedEntity(List<Object> entityList) {
	}


	@Override
	public CTabFolder getTabFolder() {
		return this.tabFolder;
	}
}
