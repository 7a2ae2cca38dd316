/*
 * Shows category entities in a gallery inside a bottom-aligned tab folder with one tab. That tab's
 * control and data are the same injected CategoryGalleryComp. Part activation picks up the media
 * type from ConfigManager and refreshes when it changed. Refresh events reload the viewer or
 * rewrite one item, and delete events remove one item. Every lookup goes through the selected
 * tab's data, so postConstruct must create and select the tab before any handler runs.
 */
package com.brametix.movie.parts.tab;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.tab.comp.AbstractGalleryCompPart;
import com.brametix.movie.parts.tab.comp.CategoryGalleryComp;
import com.brametix.resource.AMImages;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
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

public class CategoryGalleryPart extends AMPart<CategoryEntity> implements ITabPart {

	@Inject IEclipseContext context;
	private CTabFolder tabFolder;

	@PostConstruct
	public void postConstruct(Composite parent) {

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

		// The tab must be selected here because refresh and getCurrentGallery dereference
		// tabFolder.getSelection().
		CTabItem tabItem = createTab1Item();
		tabFolder.setSelection(tabItem);
	}


	private CTabItem createTab1Item() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("전체");

		CategoryGalleryComp viewer = new CategoryGalleryComp(CategoryGalleryPart.this, SWT.NONE);
		ContextInjectionFactory.inject(viewer, context);

		tabItem.setControl(viewer);
		// Storing the comp as tab data lets refresh and getCurrentGallery recover the viewer from
		// the selected tab.
		tabItem.setData(viewer);
		return tabItem;
	}

	@Inject
	@Optional
	public void handleBringToTop(@UIEventTopic("org/eclipse/e4/ui/LifeCycle/bringToTop") Event event) {
		// This is an identity check on the changed element, so only activation of this part's own
		// mPart reacts.
		if (mPart == event.getProperty("ChangedElement")) {
			MediaType newMediaType = ConfigManager.instance().getMediaType();
			// The viewer reloads only when the configured media type differs from the part's
			// current one.
			if(getMediaType() != newMediaType) {
				setMediaType(newMediaType);
				this.refresh();
			}
		}
	}

	/**
	 * This shares its topic with the entity overload below, and the payload's type decides which
	 * handler receives the event.
	 */
	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") String entityStr) {
		// The payload is a class name, so a refresh naming StudioEntity, for example, is ignored
		// here.
		if(CategoryEntity.class.getName().equals(entityStr)) this.refresh();
	}

	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") CategoryEntity entity) {
		Gallery gallery = getCurrentGallery();
		LanguageType categoryLang = ConfigManager.instance().videoConfig().categoryLang;

		// Top-level items act as groups and their children as entity items; the first child equal
		// to the entity is updated and the scan stops.
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				CategoryEntity itemEntity = (CategoryEntity)item.getData();
				if(itemEntity.equals(entity)) {
					item.setText(entity.getDisplayName(categoryLang.getCode()));
					// rated items get a star overlay
					if(entity.getMyRate() > 0) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getMyStarImg(6));
					} else {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", null);
					}
					// Redrawing just this item shows the new text and overlay without repainting
					// the whole gallery.
					gallery.redraw(item);
					return;
				}
			}
		}
	}

	@Inject @Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") CategoryEntity entity) {
		Gallery gallery = getCurrentGallery();
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				// Disposed items are skipped because reading data from a disposed SWT widget
				// throws.
				if(item.isDisposed()) continue;
				CategoryEntity itemEntity = (CategoryEntity)item.getData();
				if(itemEntity.equals(entity)) {
					removeItem(item);
					return;
				}
			}
		}
	}



	/**
	 * Children are removed through their parent group and top-level items through the gallery; an
	 * index of -1 removes nothing.
	 */
	private void removeItem(GalleryItem item) {
		GalleryItem parent = item.getParentItem();
		if( parent != null ) {
			int index = parent.indexOf(item);
			if( index != -1 ) {
				parent.remove(index);
			}
		} else {
			Gallery gallery = getCurrentGallery();
			int index = gallery.indexOf(item);
			if( index != -1 ) {
				gallery.remove(index);
			}
		}
	}


	@Override
	public void refresh() {
		MediaType mediaType = this.getMediaType();
		CTabItem item = tabFolder.getSelection();
		@SuppressWarnings("unchecked")
		ITabItem viewer = (ITabItem) item.getData();


		// Only these six media types reload the viewer, and any other type empties it.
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
		AbstractGalleryCompPart<CategoryEntity> viewer = (AbstractGalleryCompPart<CategoryEntity>) item.getData();
		return viewer.getGallery();
	}


	protected void receiveSelectedEntity(List<Object> entityList) {
	}


	@Override
	public CTabFolder getTabFolder() {
		return this.tabFolder;
	}

}
