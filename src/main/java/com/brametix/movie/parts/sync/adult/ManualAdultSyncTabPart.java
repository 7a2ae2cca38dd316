/*
 * Lists movie entities that match a tab's search conditions in a paged gallery, so the user can
 * pick one and apply its data to movie files chosen elsewhere. A movie-file selection arrives in
 * receiveSelectedEntity, and the active tab item supplies conditions to search(tabItem). That
 * method resets to page 1 and calls search(int), which queries the media DB and rebuilds the
 * gallery on the UI thread through loadingGallery. imgLoading then fetches missing covers on a
 * thread pool. A double-click or sync() on one selected movie registers its actors, writes its
 * data into every selected file and prefixes the part number to their names; whereCond, orderCond,
 * pageNo, pageSize and movieFileList are the state these steps share.
 */
package com.brametix.movie.parts.sync.adult;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.FileManualReNameHandler;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.movie.parts.sync.adult.tabitem.AManualSyncAdultTabItem;
import com.brametix.movie.parts.sync.adult.tabitem.ManualAdultSyncBasicTabItem;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.gallery.AMListItemRenderer2;
import com.brametix.nls.AMMessages;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

public class ManualAdultSyncTabPart extends AbstractGalleryPart<MovieEntity> implements IManualAdultSyncTabPart {
	/** 하위의 이미지들을 한번에 처리하기 위한 스레드 풀	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(15);
	
	@Inject private IEclipseContext context;
	@Inject EPartService partService;
	@Inject UISynchronize sync;
	
	@Inject private IAMPartService amPartService;
	@Inject private ESelectionService selectionService;
	@Inject private IEventBroker eventBroker;
	
	Composite mainComp;
	
	private CTabFolder 				tabFolder;
	private AManualSyncAdultTabItem syncTabItem;
    
	DefaultGalleryGroupRenderer gr;
	
	/**
	 * Last selection received whose first element is a MovieFileEntity; sync skips any other
	 * element types, while renameFile casts its first element directly.
	 */
	List<Object> movieFileList = new ArrayList<Object>();
	/**
	 * Group heading taken from the active tab; search(int) clears it when the tab gives no
	 * conditions, so the empty-result message is used.
	 */
	String resultLabel = "";
	
	List<MovieEntity> galleryList = new ArrayList<MovieEntity>();
	/**
	 * Saved to the Related_File_Type preference in save; createTabFolder selects the basic tab on
	 * startup only when the saved value is "PartNo".
	 */
	String activeTabName = "PartNo";
	
	/**
	 * Total page count from the last query; search(int) resets it to 0 first, so the next button
	 * does nothing until a query has returned pages.
	 */
	long totalPageNo = 0;
	
	/**
	 * Item width and height in pixels handed to the group renderer.
	 */
	int imgX = 450;
	int imgY = 170;
	
	Spinner pageSizeSpin;
	
	/**
	 * One-based current page; imgLoading tasks capture it to drop covers that arrive after the
	 * user has paged away.
	 */
	int pageNo = 1;
	/**
	 * Changed by the spinner but only used by the next search, with no re-query when the spinner
	 * moves.
	 */
	int pageSize = 20;
	
	Chips prevPageBtn;
	Chips nextPageBtn;
	
	Label totalPageNoLbl;
	
	/**
	 * search(int) queries the DB only when both conditions are non-empty.
	 */
	String whereCond = "";
	String orderCond = "";

	@PostConstruct
	public void postConstruct(Composite parent) {
		// Set first because sync uses mediaType for the access check and as the type of actors it
		// creates.
		setMediaType(MediaType.Adult);
		mainComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(mainComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);
		// Creation order gives the vertical order of tabs, paging row and gallery; search needs
		// the gallery and spinner to exist.
		createTabFolder(mainComp);
		createPagingArea(mainComp);
		createSearchResultArea(mainComp);
	}

	private void createPagingArea(Composite comp) {
		Composite pagingComp = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 3).spacing(3, 2).numColumns(6).applyTo(pagingComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(pagingComp);
		
		Label lbl0 = new Label(pagingComp, SWT.RIGHT);
		lbl0.setText("출력개수 ");
		GridDataFactory.fillDefaults().grab(false, false).hint(50, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl0);
		
		pageSizeSpin = new Spinner(pagingComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).hint(30, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(pageSizeSpin);
		// Allowed page sizes run from 5 to 100 in steps of 5, with a page step of 10.
		pageSizeSpin.setMinimum(5);
		pageSizeSpin.setMaximum(100);
		pageSizeSpin.setIncrement(5);
		pageSizeSpin.setSelection(pageSize);
		pageSizeSpin.setPageIncrement(10);
		pageSizeSpin.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				// Only stores the value; e.g. changing 20 to 30 and then pressing next loads page
				// 2 with 30 rows per page.
				pageSize = pageSizeSpin.getSelection();
			} 
		});
		
		// Empty label that takes the spare width of the six-column row, pushing the navigation
		// controls to the right.
		Label lblx = new Label(pagingComp, SWT.NONE);
		lblx.setText("");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(lblx);

		Color bgColor = AMColor.getColor(93, 144, 168);
		prevPageBtn = NebulaHelper.createGeneralBtnChips(pagingComp, "", AMImages.Prev.getImage(), bgColor);
		GridDataFactory.fillDefaults().grab(false, false).hint(30, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(prevPageBtn);
		// Previous page stops at page 1.
		Listener listener = event -> {
			if (pageNo > 1) {
				pageNo--;
				search(pageNo);
			}
		};
		prevPageBtn.addListener(SWT.Selection, listener);
		
		totalPageNoLbl = new Label(pagingComp, SWT.CENTER);
		GridDataFactory.fillDefaults().grab(false, false).hint(80, -1).align(SWT.CENTER, SWT.CENTER).applyTo(totalPageNoLbl);
		totalPageNoLbl.setText("0 / 0");
		
		nextPageBtn = NebulaHelper.createGeneralBtnChips(pagingComp, "", AMImages.Next.getImage(), bgColor);
		GridDataFactory.fillDefaults().grab(false, false).hint(30, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(nextPageBtn);
		// Next page moves only while pages remain; with 3 pages and page 3 shown, nothing happens.
		Listener listener2 = event -> {
			if (totalPageNo > pageNo) {
				pageNo++;
				search(pageNo);
			}
		};
		nextPageBtn.addListener(SWT.Selection, listener2);
	}

	private void createTabFolder(Composite comp) {
		tabFolder = new CTabFolder(comp, SWT.BORDER | SWT.TOP);
        tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));
        
        SelectionListener tabSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// The cast assumes every tab in the folder is an AManualSyncAdultTabItem;
				// changedMovieFile runs before search(item) reads the tab's conditions.
				AManualSyncAdultTabItem item = (AManualSyncAdultTabItem) tabFolder.getSelection();
				item.changedMovieFile();
				search(item);
				// An empty tab type falls back to "PartNo", so save never stores an empty
				// preference.
				activeTabName = item.getType();
				if (Utils.isEmpty(activeTabName)) {
					activeTabName = "PartNo";
				}
			}
		};
        tabFolder.addSelectionListener(tabSelectionListener);
        
		// The one tab item, created with this part as its owner and then given dependency
		// injection from the part's context.
		syncTabItem = new ManualAdultSyncBasicTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(syncTabItem, context);
		
		String tabType = AMPropService.getInstance().getString(PropType.Related_File_Type);
		// With any other saved value nothing is selected; receiveSelectedEntity and renameFile
		// then fall back to syncTabItem because getSelection returns null.
		if ("PartNo".equals(tabType)) {
			tabFolder.setSelection(syncTabItem);
		}
	}

	private void createSearchResultArea(Composite comp) {
		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		
		gr = new DefaultGalleryGroupRenderer();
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
		
		gallery.addMouseListener(new MouseListener(){

			@Override
			public void mouseDoubleClick(MouseEvent e) {}

			@Override
			public void mouseDown(MouseEvent e) {
				// Selection is cleared first so a click on empty space leaves nothing published.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if (selection==null || selection.length<1) return;
				
				selectionService.setSelection(getSelectedItem());
				// The click count in mouseDown decides the action: one click publishes the
				// selection to the image view, two clicks start sync.
				if(e.count == 1) {
					callSelectedEvent();
				} else if(e.count == 2) {
					sync();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {}
		});
		
		gallery.addKeyListener(new KeyListener () {
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow keys move the gallery selection, so it is republished after the key is
				// released.
				if(e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT 
						|| e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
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

	private void callSelectedEvent() {
		List<MovieEntity> movieList = getSelectedItem();
		if(movieList==null || movieList.isEmpty()) return;
		// Shows the image view part, then posts the selected movies on the topic it listens to.
		this.amPartService.onlyShowPart("com.brametix.app.partdescriptor.ImageViewPart", false);
		eventBroker.post("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM", movieList);
		return;
	}

	@Override public void refresh() {}
	
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Selections that are not movie files leave movieFileList and the results as they were.
		if(entityList.isEmpty()) return;
		Object obj = entityList.get(0);
		if (obj instanceof MovieFileEntity) {
			movieFileList = entityList;
			AManualSyncAdultTabItem tabItem = (AManualSyncAdultTabItem) tabFolder.getSelection();
			if (tabItem == null) {
				tabItem = syncTabItem;
			}
			tabItem.changedMovieFile();
			// Reruns the active tab's search from page 1 for the new files.
			search(tabItem);
		}
	}
	
	@Override
	public CTabFolder getTabFolder() {
		return tabFolder;
	}
	
	private void loadingGallery(List<MovieEntity> list) {
		// The gallery is rebuilt with a single group that holds every result.
		galleryClear();
		
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(5, 48, 53));
		group.setForeground(AMColor.getColor(250, 250, 250));
		if (list.isEmpty()) {
			group.setText("싱크를 위해 검색된 영상이 없습니다.");
		} else { 
			if (Utils.isNotEmpty(resultLabel)) {
				group.setText(resultLabel);
			} else {
				group.setText("조회 결과");
			}
		}
		
		group.setExpanded(true);
		
		for (MovieEntity entity : list) {
			String partNo = entity.getPartNo();
			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);
				
				byte[] imgData = entity.getCover();
				Image itemImage = null;
				if (imgData!=null) {
					// Cover bytes become an SWT image registered with the item through
					// addDisposer.
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}
				if (itemImage == null) {
					// Placeholder image when the entity has no cover bytes.
					itemImage = AMImages.None_Image_Cover.getDescriptor().createImage();
				}
				item.setImage(itemImage);
				com.brametix.ui.GUIHelper.addDisposer(item, new Resource[] { itemImage });
				item.setData(entity);
				String text1 = partNo;
				if (Utils.isNotEmpty(entity.getMaker())) {
					text1 = text1 + " [" + entity.getMaker() + "]";
				}
				
				item.setText (0, text1);
				
				String releasedDate = entity.getReleasedDate();
				// Text row 2 is the trimmed release date; row 3 is the actor names with "[]"
				// removed, or the title when that leaves an empty string, e.g. "[]" becomes "" and
				// the title is shown.
				item.setText (1, releasedDate.trim());
				
				String entName = entity.getEntName();
				entName = entName.replace("[]", "");
				String text3 = entName;
				if (Utils.isEmpty(text3)) {
					text3 = entity.getTitle();
				}
				item.setText(2, text3);
				
				// A positive season number adds a CD overlay in the item's top-right corner
				// through the gallery data key.
				int sesaonNo = entity.getSeasonNo();
				if (sesaonNo > 0) {
					item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));
				}
				
				item.setFont(AMFonts.getFont(AMFontType.Serif));
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		gallery.redraw();
		
		// Downloads start only after every item exists, so imgLoading can find them.
		imgLoading();
	}
	
	private void imgLoading() {
		// Keyed by part number, so among duplicates only the first item gets its cover downloaded
		// and set; e.g. two results for the same part number update only the first.
		Hashtable<String, GalleryItem> itemHash = new Hashtable<String, GalleryItem>();
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				MovieEntity entity = (MovieEntity) item.getData();
				if (entity == null) continue;
				if (!itemHash.containsKey(entity.getPartNo())) {
					itemHash.put(entity.getPartNo(), item);
				}
			}
		}
		for (GalleryItem item : itemHash.values()) {
			MovieEntity movie = (MovieEntity) item.getData();
			// Items that already have a cover, or have no URL to fetch one, are skipped.
			if (movie.getCover()!=null) continue;
			if (Utils.isEmpty(movie.getCoverUrl())) continue;
			
			Runnable runnable = new Runnable() {
				// The instance initializer captures pageNo when the task is created; after the
				// download, a changed pageNo means the user paged away and the result is dropped.
				int threadPageNo;
				{
					threadPageNo = pageNo;
				}
				
				@Override
				public void run() {
					try {
						byte[] imgData = ImageUtil.getThumbImage(movie.getCoverUrl(), ImageUtil.ImageThumbType.MovieDB);
						if (imgData==null) return;
						if (threadPageNo != pageNo) return;
						
						// Widget changes must run on the UI thread; the cover is stored and saved
						// to the media DB before the disposal check, so it is saved even when the
						// gallery is gone.
						sync.asyncExec(new Runnable() {
							@Override
							public void run() {
								movie.setCover(imgData);
								AMDB.getMediaDB().updateMovieDB(movie);
								if (gallery.isDisposed()) {
									return;
								}
								if (item != null) { //이미지 표시를 위한 gallery Item 찾기
									Image image = new Image(Display.getDefault(), new ByteArrayInputStream(movie.getCover()));
									if (image!=null) {
										// If the gallery was rebuilt meanwhile, the item is
										// disposed and the new image is disposed too.
										if (!item.isDisposed()) {
											item.setImage(image);
											com.brametix.ui.GUIHelper.addDisposer(item, new Resource[] { image });
											gallery.redraw(item);
										} else {
											image.dispose();
										}
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			executorService.execute(runnable);
		}
	}
	
	@Override public List<Object> getMovieFileList() {
		return movieFileList;
	}
	
	@PreDestroy
	public void save () {
		// Stops new downloads from being accepted; tasks already queued still run.
		executorService.shutdown();
		AMPropService.getInstance().setPropAndSave(PropType.Related_File_Type, activeTabName);
	}

	@Override
	public void search(AManualSyncAdultTabItem tabItem) {
		// Copies the tab's conditions and label, then restarts paging from page 1.
		whereCond = tabItem.getWhereCond();
		orderCond = tabItem.getOrderCond();
		resultLabel = tabItem.getResultLabel();
		
		pageNo = 1;
		totalPageNo = 0;
		search(pageNo);
	}

	private void search(int _pageNo) {
		totalPageNo = 0;
		pageNo = _pageNo;
		
		// Guards against running after the part's widgets have been disposed.
		if (gallery.isDisposed() || pageSizeSpin.isDisposed()) {
			return;
		}
		
		if (Utils.isNotEmpty(whereCond) && Utils.isNotEmpty(orderCond)) {
			// PageInfo gives the page's rows and the total page count; e.g. 45 matches at size 20
			// give 3 pages and the label "1 / 3".
			PageInfo<MovieEntity> pageInfo = AMDB.getMediaDB().getMovieByCond(whereCond, orderCond, _pageNo, pageSize);
			galleryList = pageInfo.getList();
			totalPageNo = pageInfo.getPages();
			totalPageNoLbl.setText(_pageNo + " / " + totalPageNo);
		} else {
			resultLabel = "";
			galleryList.clear();
		}
		// syncExec runs the gallery rebuild on the UI thread and waits for it.
		this.sync.syncExec(() -> loadingGallery(galleryList));
	}
	
	@Override public void redraw() {
		mainComp.redraw();
		mainComp.layout();
		mainComp.update();
	}
	
	@Override public void sync() {
		if (mainComp.isDisposed()) {
			return;
		}
		List<MovieEntity> selList = getSelectedItem();
		// Exactly one movie is needed, since its data is written into all selected files.
		if (Utils.isEmpty(selList)) {
			AMDialog.inform("싱크 시킬 미디어를 선택하세요.");
			return;
		} else if (selList.size() != 1){
			AMDialog.inform("싱크를 위한 항목은 1개만 선택 가능합니다.(멀티 선택 해제 필요)");
			return;
		}
		
		// A non-empty message means the license does not allow media sync for this type.
		String accessMsg = AuthService.getInstance().checkAccessMsg(this.mediaType, BRAMETIXFunction.MediaSync);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning(AMMessages.Require_license, accessMsg);
			return;
		}
		
		MovieEntity movie = selList.get(0);
		
		boolean isOk = AMDialog.isConfirmed(mainComp.getShell(), "싱크 확인", "[" + movie.getPartNo() + "]로 싱크를 진행하시겠습니까 ?");
		if(!isOk) {
			return;
		}
		
		// Fetches the cover fresh before it is copied into the files; on failure the error is
		// logged and sync goes on with the existing cover.
		if (Utils.isNotEmpty(movie.getCoverUrl())) {
			try {
				byte[] thumbData = ImageUtil.getThumbImage(movie.getCoverUrl());
				movie.setCover(thumbData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// For each actor name: an AMDB actor has its images refreshed and is updated only if they
		// changed; otherwise an index match is inserted as an actor; otherwise a MediaDB actor is
		// inserted as an entity keyed by name; otherwise a minimal entity is built from the
		// movie's region and media group.
		List<String> entNameList = movie.getEntNameList();
		for(String entName : entNameList) {
			ActorEntity actorEntity = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB);
			if(actorEntity!=null) {
				boolean updated = AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
				if (updated) {
					AMDB.getEntDB().updateEntity(actorEntity);
				}
				continue;
			}
			actorEntity = AMIndexService.getInstance().searchActorEntity(entName);
			
			if(actorEntity!=null) {
				actorEntity.setEntType(mediaType.name());
				AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
				AMDB.getActorDB().insertActor(actorEntity, IDBConnection.DBType.AMDB);
				continue;
			}
			actorEntity = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.MediaDB);
			if(actorEntity!=null) {
				actorEntity.setEntId(entName);
				actorEntity.setEntType(mediaType.name());
				AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
				AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
				continue;
			}
			actorEntity = new ActorEntity();
			actorEntity.setEntId(entName);
			actorEntity.setEntName(entName);
			actorEntity.setEntType(mediaType.name());
			actorEntity.setEntNation(movie.getRegion());
			actorEntity.setEntGubun(movie.getMediaGroup());
			AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
		}
	
		// Each selected file gets the movie data copied in and saved, then is renamed when its
		// name lacks the part number.
		for(Object obj : movieFileList) {
			if (!(obj instanceof MovieFileEntity)) {
				continue;
			}
			MovieFileEntity myFile = (MovieFileEntity) obj;
			BeansHelper.setMovieInfo(myFile, movie, true);
			
			try {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
				
				// E.g. part "ABC-123" and file "movie" give "ABC-123 movie"; every file in the
				// folder with base name "movie", such as a subtitle, is renamed too and keeps its
				// own extension.
				if(myFile.getFileName().indexOf(movie.getPartNo())==-1) {
					String newName = movie.getPartNo() + " " + myFile.getFileName();
					String newFilePath = myFile.getDirPath() + File.separator + newName + "." + myFile.getFileExt();
					
					File dir = new File(myFile.getDirPath());
					for(File file : dir.listFiles()) {
						String name = FileUtil.getFileName(file.getName());
						String ext =  FileUtil.getFileExt(file.getName());
						if(name.equals(myFile.getFileName())) {
							String newPath = myFile.getDirPath() + File.separator + newName + "." + ext;
							try{
								File newFile = new File(newPath);
								
								//rename 가 안될경우 복사로 처리.
								boolean rename = file.renameTo(newFile);
								// When a plain rename fails, the user is asked whether to move the
								// file with FileUtils.moveFile; a refusal leaves it unchanged.
								if (!rename) {
									boolean copyRename = AMDialog.isConfirmed("확인", "변경하려고 하는 파일이 사용중입니다.\n\n복사를 통해 변경을 진행하시겠습니까?");
									if (copyRename) {
										FileUtils.moveFile(file, newFile);
										rename = true;
									} else {
										rename = false;
									}
								}
								// The new name and path are recorded only for the movie file
								// itself, matched by full file name.
								if (rename && file.getName().equals(myFile.getFileFullName())) {
									myFile.setNewFileName(newName);
									myFile.setNewFilePath(newFilePath);
								}
								
							} catch(IOException e) {
								AMDialog.error(MovieMessages.File_rename_error + newPath);
								e.printStackTrace();
							}
						}
					}
					// Thumbnail and file-path records are updated after the folder loop whatever
					// each rename's outcome.
					AppDirDescriptor.getInstance().renameMovieThumbPartNoFile(myFile);
					AMDB.getMediaFileDB().renameFilePath(myFile);
				}
				// A refresh event is posted for the file on success and on failure.
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
			} catch (Exception ex) {
				AMDialog.error(MovieMessages.File_rename_error + myFile.getFileFullName());
				ex.printStackTrace();
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
			}
		}
		
		AMDialog.notify("싱크 완료", "[" + movie.getPartNo() +"] 의 싱크가 완료되었습니다.");
	}

	@Override
	public void renameFile(String newName) {
		// Needs exactly one selected file and a non-empty name that differs from the current one;
		// the handler renames the file, then the tab is told through changedMovieFile.
		if (this.movieFileList.size()!=1) {
			AMDialog.warning("파일 선택 오류", "파일명 변경을 위해서는 한개의 미디어만 선택이 되어야 됩니다.");
			return;
		}
		if (Utils.isEmpty(newName)) {
			AMDialog.warning("파일명 입력 확인", "새로운 파일명을 입력하세요.");
			return;
		}
		
		MovieFileEntity entity = (MovieFileEntity) this.movieFileList.get(0);
		if (newName.equals(entity.getFileName())) {
			AMDialog.warning("파일명 입력 확인", "기존 파일명과 동일합니다.");
			return;
		}
		
		FileManualReNameHandler.renameFile(entity, newName, eventBroker);
		
		AManualSyncAdultTabItem tabItem = (AManualSyncAdultTabItem) this.tabFolder.getSelection();
		if (tabItem == null) {
			tabItem = syncTabItem;
		}
		tabItem.changedMovieFile();
	}
}
