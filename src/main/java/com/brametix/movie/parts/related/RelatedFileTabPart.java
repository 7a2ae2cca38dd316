/*
 * Lists movie files related to the currently selected movie in a gallery of cover images, with one
 * tab for each kind of relation. When an entity arrives through receiveSelectedEntity or the user
 * switches tabs, search asks the selected tab item for a where and an order condition. It then
 * loads up to 100 matching files from the database and rebuilds the gallery on the UI thread.
 * Gallery clicks and arrow keys publish the selection on the event broker, and a double click runs
 * the play command. The chosen tab is stored in preferences when the part is disposed and restored
 * when it is created.
 */
package com.brametix.movie.parts.related;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.movie.parts.related.tabitem.ARelatedSearchTabItem;
import com.brametix.movie.parts.related.tabitem.RelatedActorSearchTabItem;
import com.brametix.movie.parts.related.tabitem.RelatedCategorySearchTabItem;
import com.brametix.movie.parts.related.tabitem.RelatedMakerSearchTabItem;
import com.brametix.movie.parts.related.tabitem.RelatedPartNoSearchTabItem;
import com.brametix.nebula.gallery.AMListItemRenderer2;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RelatedFileTabPart extends AbstractGalleryPart<MovieFileEntity> implements IRelatedTabPart {

	@Inject
	private IEclipseContext context;

	@Inject
    EPartService partService;

	@Inject
	UISynchronize sync;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private CommandManager commandManager;

	@Inject
	private ESelectionService selectionService;

	@Inject
	private IEventBroker eventBroker;

	Composite mainComp;

    private CTabFolder tabFolder;

    private ARelatedSearchTabItem relatedPartNoItem;

	DefaultGalleryGroupRenderer gr;
	
	/**
	 * Holds the last movie received through the selection; it becomes null after an empty
	 * selection and is what getMovieFileEntity returns.
	 */
	MovieFileEntity entity;

	/**
	 * Holds the group header text from the tab item of the last successful search; when empty, the
	 * header falls back to a default title.
	 */
	String resultLabel = "";

	List<MovieFileEntity> galleryList = new ArrayList<>();

	/**
	 * Holds the type of the tab the user last chose, which is stored under Related_File_Type when
	 * the part is disposed.
	 */
	String activeTabName = "PartNo";

	/**
	 * Item width and height in pixels, handed to the group renderer.
	 */
	int imgX = 300;
	int imgY = 170;

    @PostConstruct
	public void postConstruct(Composite parent) {

		mainComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(mainComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);

		// The tab folder is created before the gallery, so it sits above the gallery in the
		// one-column layout.
		createTabFolder(mainComp);
		createSearchResultArea(mainComp);
	}

	private void createTabFolder(Composite comp) {

		tabFolder = new CTabFolder(comp, SWT.BORDER | SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));

		SelectionListener tabSelectionListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				
				ARelatedSearchTabItem item = (ARelatedSearchTabItem) tabFolder.getSelection();
                item.redraw();

				// The search runs before activeTabName changes, and a tab with an empty type is
				// recorded as PartNo.
				search(item);
				activeTabName = item.getType();

				if (Utils.isEmpty(activeTabName)) {
					activeTabName = "PartNo";
				}
			}
		};

		tabFolder.addSelectionListener(tabSelectionListener);

		this.relatedPartNoItem = new RelatedPartNoSearchTabItem(this, SWT.NONE);
		// Each tab item receives its injected fields from this part's context after it is
		// constructed.
		ContextInjectionFactory.inject(this.relatedPartNoItem, this.context);

		RelatedActorSearchTabItem relatedActorItem = new RelatedActorSearchTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(relatedActorItem, this.context);
		
		RelatedCategorySearchTabItem relatedCategoryItem = new RelatedCategorySearchTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(relatedCategoryItem, this.context);
		
		RelatedMakerSearchTabItem relatedMakerItem = new RelatedMakerSearchTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(relatedMakerItem, this.context);

		// Default tab select
		String tabType = AMPropService.getInstance().getString(PropType.Related_File_Type);

		// Selecting a tab from code sends no SWT selection event, so no search runs here, and the
		// gallery does not exist yet. Any stored value other than Actor, Category or Maker,
		// including none, selects the part-number tab.
		if ("Actor".equals(tabType)) {
			tabFolder.setSelection(relatedActorItem);
		} else if ("Category".equals(tabType)) {
			tabFolder.setSelection(relatedCategoryItem);
		} else if ("Maker".equals(tabType)) {
			tabFolder.setSelection(relatedMakerItem);
		} else {
			tabFolder.setSelection(relatedPartNoItem);
		}
	}

	private void createSearchResultArea(Composite comp) {

		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// 갤러리 renderer를 만든다
		gr = new DefaultGalleryGroupRenderer();
		// With auto margin on, the renderer spreads the 300 by 170 items across the available
		// width while keeping at least 1 pixel between them.
		gr.setMinMargin(1);
		
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);
		
		AMListItemRenderer2 ir = new AMListItemRenderer2();
		ir.setSelectionBackgroundColor(AMColor.getColor(161, 191, 173));
		gallery.setItemRenderer(ir);

		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

				// Resets the workbench selection on every press; play sets it again just before it
				// runs its command.
				selectionService.setSelection(null); // ready to selection

				GalleryItem[] selection = gallery.getSelection();

				if (selection == null)
					return;

				if (selection.length < 1)
					return;

				GalleryItem item = selection[0];

				MovieFileEntity myFile = (MovieFileEntity) item.getData();

				// Double clicks are recognised here through the click count, because
				// mouseDoubleClick is empty. A double click also passes through count 1 first, so
				// the selection event is posted before play runs.
				if (e.count == 1) {
					callSelectedEvent();
				} else if (e.count == 2) {
					play(myFile);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		gallery.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {

				// Arrow keys change the gallery selection without a mouse press, so the selection
				// is also published when the key is released.
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN
						|| e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
					callSelectedEvent();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
				}
			}
		});

	}

	private void play(MovieFileEntity myFile) {

		GalleryItem[] selection = gallery.getSelection();
		// The raw GalleryItem array, not the entities, goes into the selection service, and then
		// the play command is executed by its id with no parameters.
		selectionService.setSelection(selection);
		handlerService.executeHandler(new ParameterizedCommand(commandManager.getCommand("com.brametix.movie.command.play_movie"),null));
	}

	private void callSelectedEvent() {

		List<MovieFileEntity> movieFileList = this.getSelectedItem(); // gallery based

		// Nothing is posted when no item is selected.
		if (movieFileList != null && !movieFileList.isEmpty()) {

			eventBroker.post("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM", movieFileList);
		}
	}

	public void refresh() {

	}

	protected void receiveSelectedEntity(List<Object> list) {
        
		// Only the first element counts, and if it is not a MovieFileEntity, the entity and the
		// gallery stay as they were. An empty list clears the entity but leaves the previous
		// results in the gallery.
		if (!list.isEmpty()) {
			Object obj = list.get(0);

			if (obj instanceof MovieFileEntity) {
				
				entity = (MovieFileEntity) obj;

				// The search uses whichever tab is selected, so the same movie lists different
				// related files under each tab.
				ARelatedSearchTabItem tabItem = (ARelatedSearchTabItem) tabFolder.getSelection();
				tabItem.redraw();

				search(tabItem);
			}
		} else {
            entity = null;
        }
	}

	@Override
	public CTabFolder getTabFolder() {
		return tabFolder;
	}

	@Override
	public void search(final ARelatedSearchTabItem tabItem) {

		final String whereCond = tabItem.getWhereCond();
		final String orderCond = tabItem.getOrderCond();

		// Returns before querying once the gallery is disposed, so no database call is made for a
		// closed part.
		if(gallery.isDisposed()) return;

		// Both conditions must be non-empty. Otherwise the label and the list are cleared, and the
		// gallery shows the no-results header.
		if (Utils.isNotEmpty(whereCond) && Utils.isNotEmpty(orderCond)) {

			galleryList = AMDB.getMovieFileDB().getMovieFileByCond(whereCond, orderCond, 100);
			resultLabel = tabItem.getResultLabel();

		} else {
			resultLabel = "";
			galleryList.clear();
		}

		// syncExec waits until the gallery has been rebuilt; when it is called from the UI thread,
		// it runs immediately.
		sync.syncExec(() -> loadingGallery(galleryList));
	}

	private void loadingGallery(List<MovieFileEntity> list) {

		// Removes all previous items first, so every search replaces the gallery contents with a
		// single group.
		galleryClear();

		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(5, 48, 53));
		group.setForeground(AMColor.getColor(250, 250, 250));

		// The header is chosen in this order: an empty list shows the no-results text even when a
		// label is set, then the tab's result label, then a generic results title.
		if (list.isEmpty()) {
			group.setText("검색된 영상이 없습니다.");
		} else if (Utils.isNotEmpty(resultLabel)) {
			group.setText(resultLabel);
		} else {
			group.setText("조회 결과");
		}

		group.setExpanded(true);

		for (MovieFileEntity entity : list) {

			String partNo = entity.getPartNo();

			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);

				byte[] imgData = entity.getCover();

				Image itemImage = null;

				// Decodes the cover bytes into an image; when there is no cover, the placeholder
				// cover image is created instead.
				if (imgData != null) {
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}

				if (itemImage == null) {
					itemImage = AMImages.None_Image_Cover.getDescriptor().createImage();
				}

				item.setImage(itemImage);
				// A new image is made for each item, so it is registered to be disposed together
				// with that item.
				com.brametix.ui.GUIHelper.addDisposer(item, new Resource[] { itemImage });

				item.setData(entity);

				item.setText(0, partNo);
				
				String releasedDate = entity.getReleasedDate();
				// Column 0 holds the part number, column 1 the trimmed release date, and column 2
				// the name with every "[]" removed, so "Studio[]" becomes "Studio".
				item.setText(1, releasedDate.trim());
				
				String entName = entity.getEntName();
				entName = entName.replace("[]", "");
				item.setText(2, entName);
				
				int sesaonNo = entity.getSeasonNo();

				// Only a positive season number adds an image to the item's top-right overlay,
				// picked by AMImages.getCDImg for that number.
				if(sesaonNo > 0) {
					item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));
			  }

				item.setFont(AMFonts.getFont(AMFontType.Serif));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Repaints the gallery once all items have been added.
		gallery.redraw();
	}

	@Override
    public MovieFileEntity getMovieFileEntity() {
        return entity;
    }

	@PreDestroy
	public void save() {

		// Stores the last tab the user chose, so that createTabFolder can select it again next
		// time.
		AMPropService.getInstance().setPropAndSave(PropType.Related_File_Type, activeTabName);
	}

	@Override
	public void redraw() {
		
		// Repaints the whole part, tabs and gallery alike, lays it out again and flushes pending
		// paints.
		this.mainComp.redraw();
		this.mainComp.layout();
		this.mainComp.update();
	}
}
