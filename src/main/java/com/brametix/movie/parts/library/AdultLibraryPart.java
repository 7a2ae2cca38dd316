/*
 * Builds a library view as a folder of tabs along the bottom: one tab with a tree of dates, one
 * with a category gallery and one with a studio gallery. Each tab stores its content control as
 * its data, so a tab switch or refresh() can call refresh() on whichever content is showing. When
 * this part is brought to the top, it reads the media type from preferences and maps it to a
 * database variant. For Adult it removes the two gallery tabs, and for AdultImage it recreates
 * them. It refreshes only if the mapped type differs from the current one.
 */
package com.brametix.movie.parts.library;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.DateEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.library.tree.NewReleaseSelectionListener;
import com.brametix.movie.parts.library.tree.NewReleaseTreeViewer;
import com.brametix.movie.parts.tab.ITabItem;
import com.brametix.movie.parts.tab.ITabPart;
import com.brametix.movie.parts.tab.comp.CategoryGalleryComp;
import com.brametix.movie.parts.tab.comp.StudioGalleryComp;
import com.brametix.resource.AMImages;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.event.Event;

public class AdultLibraryPart extends AMPart<DateEntity> implements ITabPart {

	@Inject private EMenuService menuService;
	@Inject private IEclipseContext context;

	NewReleaseTreeViewer treeViewer;
	private CTabFolder tabFolder;
	CTabItem tabItem;
	CTabItem tab2Item;
	CTabItem tab3Item;
	
	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		// Tints the text of the selected tab with the RGB colour (99, 99, 200).
		tabFolder.setSelectionForeground(GUIHelper.getColor(99, 99, 200));
		tabFolder.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent evt) {
				CTabItem item = tabFolder.getSelection();
				// The cast assumes that every tab's data is an ITabItem, which the createTab*Item
				// methods set up through setData.
				ITabItem viewer = (ITabItem)item.getData();
				viewer.refresh();
			}
			
		});

		// Items are appended in creation order, so the date tab comes first and is selected as the
		// initial tab.
		tabItem = createTab1Item();
		tab2Item = createTab2Item();
		tab3Item = createTab3Item();
		tabFolder.setSelection(tabItem);
	}
	private CTabItem createTab1Item() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Day.getImage());
		tabItem.setText("일자별 신작");

		NewProductComp viewer = new NewProductComp(this, SWT.NONE);
		// The control is built with a plain constructor, so its @Inject members are filled in from
		// this part's context afterwards.
		ContextInjectionFactory.inject(viewer, context);
		
		// make() builds a fresh listener with its injected services. The listener needs the tree
		// viewer so it can refresh the tree after a count update.
		NewReleaseSelectionListener listener = 
				ContextInjectionFactory.make(NewReleaseSelectionListener.class, context);
        listener.setTreeViewer(viewer.getTreeViewer());
        viewer.getTreeViewer().addSelectionChangedListener(listener);
	
		tabItem.setControl(viewer);
		// Keeping the control as data lets the selection adapter and refresh() reach it without a
		// separate map.
		tabItem.setData(viewer);
		return tabItem;
	}

	private CTabItem createTab2Item() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("분류");

		CategoryGalleryComp viewer = new CategoryGalleryComp(this, SWT.NONE);
		ContextInjectionFactory.inject(viewer, context);
		
		// Attaches the popup menu with this id to the gallery widget, so a right-click there opens
		// the category menu.
		menuService.registerContextMenu(viewer.getGallery(), "com.brametix.app.popupmenu.category");
		tabItem.setControl(viewer);
		tabItem.setData(viewer);
		return tabItem;
	}
	private CTabItem createTab3Item() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("스튜디오");

		StudioGalleryComp viewer = new StudioGalleryComp(this, SWT.NONE);
		ContextInjectionFactory.inject(viewer, context);
		
		menuService.registerContextMenu(viewer.getGallery(), "com.brametix.app.popupmenu.studio");
		tabItem.setControl(viewer);
		tabItem.setData(viewer);
		return tabItem;
	}
	/**
	 * Creates a multi-select, scrollable, full-row tree with its columns. It wires in a new
	 * selection listener the same way createTab1Item does.
	 */
	public NewReleaseTreeViewer createTreeViewer(Composite comp) {
		NewReleaseTreeViewer viewer = new NewReleaseTreeViewer(comp, 
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.createTreeColumn();
        NewReleaseSelectionListener listener = 
        		ContextInjectionFactory.make(NewReleaseSelectionListener.class, context);
        listener.setTreeViewer(viewer);
        viewer.addSelectionChangedListener(listener);

        return viewer;
	}

	@Override
	protected void receiveSelectedEntity(List<Object> object) {
	}
	
	@Override
	public void refresh() {
		// Refreshes only the content of the currently selected tab, and leaves hidden tabs alone.
		CTabItem item = tabFolder.getSelection();
		ITabItem viewer = (ITabItem)item.getData();
		viewer.refresh();
	}
	
	@Inject
    @Optional
    protected void handleBringToTop(@UIEventTopic("org/eclipse/e4/ui/LifeCycle/bringToTop")
                                        Event event) {
        // Many parts receive this event, so it acts only when the event's changed element is this
        // part's own model element.
        if (mPart == event.getProperty("ChangedElement")) {
    		MediaType _mediaType = AMPropService.getInstance().getMediaType();
    		// For example, with Adult the value becomes Adult_DB and both gallery tabs are
    		// disposed. The isDisposed checks make repeated bring-to-top events harmless.
    		if (_mediaType == MediaType.Adult) {
    			_mediaType = MediaType.Adult_DB;
    			if (tab2Item.isDisposed() == false) {
    				tab2Item.dispose();
    			}
    			if (tab3Item.isDisposed() == false) {
    				tab3Item.dispose();
    			}
    		} else if (_mediaType == MediaType.AdultImage) {
    			_mediaType = MediaType.AdultImage_DB;
    			// Recreated tabs are appended after any tab that still exists. Tab three is
    			// relabelled, so it does not keep the label set in createTab3Item.
    			if (tab2Item.isDisposed()) {
    				tab2Item = createTab2Item();
    			}
    			if (tab3Item.isDisposed()) {
    				tab3Item = createTab3Item();
    				tab3Item.setText("작가");
    			}
    		}
    		// Any other media type is compared exactly as read from preferences. The content is
    		// reloaded only when the type actually changes.
    		if (getMediaType() != _mediaType) {
    			setMediaType(_mediaType);
    			refresh();
    		}
        }
    }

	@Override
	public CTabFolder getTabFolder() {
		return this.tabFolder;
	}
}
