/*
 * Shows the movie records of one selected entity (actor, studio, series, category, date, search,
 * or a tree node meaning every subtitled work) as a paged thumbnail gallery grouped under header
 * items. loading(AMEntity) counts the records in a background job. It then switches to the UI
 * thread to fill hasList with file records, set the part label and call loading(). loading()
 * rebuilds the page combo and hands the current page's records to galleryLoading, which buckets
 * them by groupingType into group and child items. imgLoading then downloads missing covers on a
 * thread pool and applies them back on the UI thread. totalCnt, pageSize, pageNo, entity,
 * allSubTitleMedia and hasList are shared by all these steps, so totalCnt and hasList must be set
 * before loading() runs.
 */
package com.brametix.movie.parts.moviedb;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.helper.PrefHelper;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.DateEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.MovieGroupingType;
import com.brametix.movie.dialog.SearchDialog;
import com.brametix.movie.handlers.CoverLargeViewHandler;
import com.brametix.movie.helper.SubTitleHelper;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.web.dialog.FullScreenWebDialog;
import com.brametix.web.util.ParamContext;
import com.github.pagehelper.PageInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The gallery widget and mPart used throughout are inherited from the superclass; this class
 * assigns gallery in createComposite and fills it page by page.
 */
public class MovieGalleryPart extends AbstractGalleryPart<MovieEntity> {
	/**
	 * Twenty worker threads run the cover downloads submitted by imgLoading; resourceRelease shuts
	 * the pool down when the part is destroyed.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(20);
	private Composite parent;
	@Inject 
	private UISynchronize sync;
	@Inject
	private EMenuService menuService;
	@Inject IEventBroker eventBroker;
	@Inject IEclipseContext context;
	@Inject private ESelectionService selectionService;
	@Inject
	IAMPartService amPartService;

	private AMEntity entity;

	private TableCombo pageCmb;
	/**
	 * totalCnt is written only by the loading(AMEntity) job and drives the page count; pageSize is
	 * kept at 1 or more by pageSizeChange; pageNo is 1-based.
	 */
	private int totalCnt=0;
	private int pageSize=100;
	private int pageNo=1;

	/**
	 * Maps part number to the file record found for the current entity; cleared and refilled by
	 * loading(AMEntity), read by getLoadingList to flag movies and by mouseDown to pick what is
	 * reported as selected.
	 */
	private Hashtable<String, MovieFileEntity> hasList=new Hashtable<String, MovieFileEntity>();

	private Text pageSizeTxt;

	private Label lblTotalCnt;
	DefaultGalleryGroupRenderer gr;
	/**
	 * Current thumbnail width and height; imageSizeSetting overwrites these defaults from the
	 * stored preference before anything is drawn.
	 */
	int imgX = 220, imgY = 195;
	TableCombo groupTC;
	TableCombo sizeTC;
	/**
	 * Chooses the group key in galleryLoading; changed only through the grouping combo.
	 */
	MovieGroupingType groupingType = MovieGroupingType.MediaGroup;

	//자막이 있는 모든 타입의 작품
	boolean allSubTitleMedia=false;

	@PostConstruct
	public void createComposite(MWindow mw, Composite parent) {
		this.parent=parent;
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
		createSearchGroup(comp);
		createImage(comp);
		createGrouping(comp);

		Group slideGroup = new Group(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(slideGroup);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(slideGroup);
		Color checkColor = AMColor.getColor(242, 92, 5);
		Chips coverSlideBtn = new Chips(slideGroup, SWT.PUSH);
		coverSlideBtn.setForeground(AMColor.COLOR_WHITE);
		coverSlideBtn.setChipsBackground(checkColor);
		coverSlideBtn.setBorderColor(checkColor);
		coverSlideBtn.setPushedStateForeground(AMColor.COLOR_WHITE);
		coverSlideBtn.setPushedStateBackground(checkColor);

		coverSlideBtn.setImage(AMImages.Cover_Slide.getImage());
		coverSlideBtn.setPushImage(AMImages.Cover_Slide.getImage());
		coverSlideBtn.setText(MovieMessages.Cover_slide);

		coverSlideBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// The dialog takes its data from the ParamContext singleton, so whatever getList()
				// returns must be stored there before open() is called.
				ParamContext.getInstance().setMovieList(getList());

				FullScreenWebDialog dlg = new FullScreenWebDialog(MovieEntity.class.getSimpleName());
				dlg.open();
			}
		});

		//페이지 컴포지트
		Group pageGroup = new Group(comp, SWT.SMOOTH);
		pageGroup.setText("페이징");
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(7).applyTo(pageGroup);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(pageGroup);

		Label lbl = new Label(pageGroup, SWT.NONE);
		lbl.setText("화면에 보여질  미디어 수");
		GridData gd2 = new GridData(SWT.RIGHT,SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(gd2);

		pageSizeTxt=new Text(pageGroup, SWT.BORDER|SWT.CENTER);
		pageSizeTxt.setTextDirection(SWT.RIGHT_TO_LEFT);
		GridData gd7 = new GridData(SWT.RIGHT,SWT.CENTER, false, false, 1, 1);
		gd7.widthHint=35;
		pageSizeTxt.setLayoutData(gd7);
		pageSizeTxt.setText(String.valueOf(pageSize));
		// Pressing Enter in the size field applies it the same way as the apply button.
		pageSizeTxt.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CR){
					pageSizeChange();
				}
			}
		});

		Button applyBtn = new Button(pageGroup, SWT.PUSH);
		GridData gd8 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		applyBtn.setLayoutData(gd8);
		applyBtn.setToolTipText("적용");
		applyBtn.setImage(AMImages.Browser_Go.getImage());
		applyBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				pageSizeChange();
			}
		});

		lbl = new Label(pageGroup, SWT.NONE);
		lbl.setText("  총 작품수:");
		GridData gd11 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(gd11);

		lblTotalCnt = new Label(pageGroup, SWT.NONE);
		lblTotalCnt.setText(totalCnt+"");
		GridDataFactory.fillDefaults().hint(50,-1).grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lblTotalCnt);

		lbl = new Label(pageGroup, SWT.NONE);
		lbl.setForeground(AMColor.getColor(0,0,255));
		lbl.setText("  현재 페이지");
		GridData gd13 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(gd13);

		pageCmb=new TableCombo(pageGroup, SWT.BORDER|SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(50,-1).grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(pageCmb);
		pageCmb.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each combo row carries its 1-based page number as Integer data (set in
				// loading()); picking the page already shown does nothing, any other page is
				// fetched without recounting totalCnt.
				int i = pageCmb.getTable().getSelectionIndex();
				Integer selectedPage=(Integer)pageCmb.getTable().getItem(i).getData();
				if(selectedPage==0||pageNo==selectedPage) 	return;

				pageNo=selectedPage;
				galleryLoading(getLoadingList(pageNo));
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		// Parented to parent rather than comp, so it sits below the toolbar row instead of in one
		// of its five columns.
		gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true,  true).applyTo(gallery);
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		setMediaType(mediaType);
		// sizes[0] is the item width and sizes[1] the height for the current media type; later
		// calls to imageSizeSetting reapply the same preference to this renderer.
		int[] sizes = AMPropService.getInstance().getThumbSize(mediaType);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(3);
		gr.setItemWidth(sizes[0]);
		gr.setItemHeight(sizes[1]);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
		gallery.setGroupRenderer(gr);
		// Items are painted at lower quality while the user scrolls and repainted at higher
		// quality after 500 ms without interaction.
		gallery.setLowQualityOnUserAction(true);

		gallery.setHigherQualityDelay(500);
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();

		gallery.setItemRenderer(ir);

		if(AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only the first selected item is opened; group header items are not listed in the
				// selection check, only an item whose data is a movie opens the cover dialog.
				GalleryItem[] selection = gallery.getSelection();
				if(selection.length<1) return;
				GalleryItem item = selection[0];
				MovieEntity movie =(MovieEntity)item.getData();
				if(movie!=null) {
					CoverLargeViewHandler.openCoverDialog(parent.getShell(), movie.getCoverUrl(), true);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The selection is cleared first so a click that leaves nothing selected publishes
				// null; otherwise the whole GalleryItem array is published and the part service
				// gets the first item's file record from hasList when one exists, else the movie
				// record itself.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if(selection!=null&&selection.length>=1) {
					selectionService.setSelection(selection);
				}else {
					return;
				}
				GalleryItem item = selection[0];
				MovieEntity movie =(MovieEntity)item.getData();
				MovieFileEntity movieFile = hasList.get(movie.getPartNo());
				if(movieFile!=null) {
					amPartService.selectedEntity(mPart, movieFile, false);
				}else {
					amPartService.selectedEntity(mPart, movie, false);
				}
			}
		});

		// The context menu is bound by this menu id, so menu contributions for the gallery must
		// use the same id.
		menuService.registerContextMenu(gallery, "com.brametix.app.popupmenu.virtualgallery");
	}

	private void createGrouping(Composite comp) {
		// Offers every MovieGroupingType except Folder and Nation; choosing one schedules a job
		// that rebuilds the current page with the new grouping, keeping pageNo and totalCnt.
		Group groupingGroup = new Group(comp, SWT.SMOOTH);
		groupingGroup.setFont(AMFonts.getDefaultBoldFont());
		groupingGroup.setText("그룹핑 타입");
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupingGroup);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(groupingGroup);

		groupTC = new TableCombo(groupingGroup, SWT.BORDER |SWT.READ_ONLY);
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd1.widthHint=90;
		gd1.heightHint=20;
		groupTC.setLayoutData(gd1);

		groupTC.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = groupTC.getTable().getSelectionIndex();
				MovieGroupingType group = (MovieGroupingType) groupTC.getTable().getItem(i).getData();
				groupingType = group;
				if(group!=null) {
					// The job's only work is running loading() through syncExec, because the combo
					// and gallery widgets may only be touched on the UI thread.
					Job job = Job.create("Grouping", (ICoreRunnable) runnable -> {
						sync.syncExec(new Runnable(){
							public void run(){
								loading();
							}
						});
					});
					job.schedule();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		for (MovieGroupingType grouping : MovieGroupingType.values()) {
			if(grouping == MovieGroupingType.Folder || grouping == MovieGroupingType.Nation ) continue;
			TableItem ti = new TableItem(groupTC.getTable(), SWT.NONE);
			ti.setText(grouping.toString());
			ti.setImage(grouping.getImage());
			ti.setData(grouping);
		}
		// The first listed grouping is shown initially, while groupingType itself starts as
		// MediaGroup from its field initializer.
		groupTC.select(0);
	}

	/**
	 * A confirmed search with a non-null entity is posted on the ALL_DATA_LOADING topic;
	 * allMovieDBLoading in this class subscribes to it, so the search result comes back into
	 * loading(AMEntity) like any other entity.
	 */
	private void createSearchGroup(Composite comp) {
		Group searchGroup = new Group(comp, SWT.SMOOTH);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(searchGroup);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(searchGroup);

		Chips searchChip = NebulaHelper.createGeneralBtnChips(searchGroup, "검색", AMImages.All_Search_Media.getImage(), AMColor.getColor(56, 98, 128));
		searchChip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SearchDialog dlg = new SearchDialog(comp.getShell(), false);
				if(dlg.open()==Window.OK) {
					SearchEntity sEntity = dlg.getSearchEntity();
					if(sEntity!=null) {
						eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", sEntity);
					}
				}
			};
		});
	}

	/**
	 * Lists the thumbnail sizes from PrefHelper with each size string as item data; choosing one
	 * stores it for the current media type, reads it back as a width and height pair and reloads
	 * the current page at that size.
	 */
	private void createImage(Composite comp) {
		Group group = new Group(comp, SWT.SMOOTH);
		group.setText("이미지");
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(group);

		sizeTC = new TableCombo(group, SWT.BORDER |SWT.READ_ONLY);
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd1.widthHint=73;
		gd1.heightHint=20;
		sizeTC.setLayoutData(gd1);

		sizeTC.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = sizeTC.getTable().getSelectionIndex();
				String size = (String) sizeTC.getTable().getItem(i).getData();
				AMPropService.getInstance().setThumbSize(getMediaType(),size);
				int[] sizeXY = AMPropService.getInstance().getThumbSize(getMediaType());
				imgX = sizeXY[0];
				imgY = sizeXY[1];
				Job job = Job.create("Change size", (ICoreRunnable) runnable -> {
					sync.syncExec(new Runnable(){
						public void run(){
							loading();
						}
					});
				});
				job.schedule();

			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		for (String size: PrefHelper.getThumbSizeSet()) {
			TableItem ti = new TableItem(sizeTC.getTable(), SWT.NONE);
			String disp=size;
			if(size.equals("195x220")) {
				disp=size;
			}else if("150x200".equals(size)) {
				disp=size;
			}
			ti.setText(disp);
			ti.setData(size);
		}

		// Shows the stored size in the combo as soon as it is built.
		imageSizeSetting();
	}

	private void imageSizeSetting() {
		// Example: a stored pair of 220 and 195 sets the combo text to "220x195"; gr is still null
		// on the first call from createImage because the renderer is created later in
		// createComposite, hence the null check.
		int [] sizeXY = AMPropService.getInstance().getThumbSize(getMediaType());
		imgX = sizeXY[0];
		imgY = sizeXY[1];
		sizeTC.setText(new StringBuilder(String.valueOf(imgX)).append("x").append(imgY).toString());

		if(gr!=null) {
			gr.setItemWidth(imgX);
			gr.setItemHeight(imgY);
		}
	}

	/**
	 * Valid input resets to page 1 and reloads. Non-numeric or non-positive input restores the
	 * previous size in the field and shows an error.
	 */
	private void pageSizeChange() {
		String str = pageSizeTxt.getText();
		try {
			// " 50 " is trimmed and accepted; "0" or "-3" is turned into the same exception as
			// non-numeric text so every bad input takes one recovery path. The existing totalCnt
			// is kept, only the page slicing changes.
			int size=Integer.parseInt(str.trim());
			if(size<1) throw new NumberFormatException(str);
			pageSize=size;
			pageNo=1;
			loading();
		}catch(NumberFormatException ex) {
			pageSizeTxt.setText(new StringBuilder().append(pageSize).toString());
			AMDialog.error("숫자만 입력하세요.");
		}
	}

	/**
	 * Ceiling division of the record count by pageSize: 250 records at 100 per page gives 2 with
	 * remainder 50, so 3 pages; 200 gives exactly 2; 0 gives 0 and leaves the page combo empty.
	 */
	private int pageCnt(int totalCnt) {
		return totalCnt%pageSize==0?totalCnt/pageSize:totalCnt/pageSize+1;
	}

	/**
	 * Must run on the UI thread; every caller reaches it from a widget listener or through
	 * syncExec. It reapplies the thumbnail size, rebuilds the page rows 1..pageCnt, shows pageNo
	 * and loads that page.
	 */
	private void loading() {
		imageSizeSetting();
		int pageCnt = pageCnt(totalCnt);
		Table table = pageCmb.getTable();
		table.removeAll();
		for(int i=1;i<=pageCnt;i++) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(new StringBuilder(String.valueOf(i)).toString());
			ti.setData(i);
		}

		pageCmb.setText(new StringBuilder(String.valueOf(pageNo)).toString());
		galleryLoading(getLoadingList(pageNo));
	}

	private List<MovieEntity> getLoadingList(int pageNo) {
		// Page 3 with pageSize 100 gives offset 200, and both queries fetch up to pageSize rows
		// from that offset.
		int start=  pageSize*(pageNo-1);
		int end = start+pageSize;
		if(end>totalCnt) end=totalCnt;

		List<MovieEntity> loadingList=null;
		if(allSubTitleMedia) {
			loadingList = AMDB.getMediaDB().getMovieAllHasSubTitle(start, pageSize);
		}else {
			loadingList = AMDB.getMediaDB().getMovieListByEntity(entity, start,pageSize);
		}
		// A movie with a file record is flagged virtual when that record is virtual, otherwise as
		// having a file; movies without a record keep their flags, so at most one of the two is
		// set here.
		for (MovieEntity movie : loadingList) {
			MovieFileEntity file = hasList.get(movie.getPartNo());
			if(file!=null) {
				if(file.isVirtual()) {
					movie.setVirtual(true);
				}else {
					movie.setHasFile(true);
				}
			}
		}
		return loadingList;
	}

	/**
	 * One shared overlay array reused for every item that has a file.
	 */
	Image[] hasMovie={AMImages.Has_Movie48.getImage()};

	/**
	 * Clears the gallery, buckets the page's records by a key derived from groupingType, then
	 * creates one group header per key in sorted order with a child item per movie, carrying the
	 * movie as data, its part number as text and overlay images.
	 */
	private void galleryLoading(List<MovieEntity> loadingList) {
		galleryClear();
		//data load
		Hashtable<String, List<MovieEntity>> hash=new Hashtable<String, List<MovieEntity>>();

		for(int i=0;i<loadingList.size();i++){
			MovieEntity entity = loadingList.get(i);
			//group key
			String groupStr=entity.getMediaGroup();
			if(groupingType==MovieGroupingType.MediaGroup) {
				groupStr = entity.getMediaGroup();
			}else if(groupingType==MovieGroupingType.Maker) {
				groupStr=entity.getMaker();
			}else if(groupingType==MovieGroupingType.Actor) {
				groupStr = entity.getEntName();
				// The name field holds tilde-delimited names: one leading and one trailing tilde
				// are stripped and the rest become commas, so "~A~B~" becomes "A~B" and then
				// "A,B".
				groupStr =  groupStr.replaceAll("^[~]|(~)$", "");
				groupStr = groupStr.replace("~", ",");
			}else if(groupingType==MovieGroupingType.Year) {
				groupStr = entity.getReleasedDate();
				// Dates of four or more characters are cut to their first four, e.g. "2021-05-01"
				// becomes "2021"; shorter strings are kept whole.
				if(groupStr.length()>3) {
					groupStr =  groupStr.substring(0,4);
				}
			}else if(groupingType==MovieGroupingType.OneOrGroup) {
				// The name field is parsed as a JSON list: an empty list gets the unconfirmed
				// label, one name the solo label, and two or more a group label carrying the name
				// count formatted by numberFill with width 2.
				List<String> entList = AMJsonHelper.toListFromJson(entity.getEntName());
				if(entList.isEmpty()) {
					groupStr="확인 안됨";
				}else {
					if(entList.size()==1) {
						groupStr="단독 작품";
					}else {
						String actNo = PartNoCleaner.numberFill(""+entList.size(), 2);
						groupStr = new StringBuilder("단체 작품 [").append(actNo).append(" 명]").toString();
					}
				}
			}else if(groupingType==MovieGroupingType.None) {
				groupStr = "None Group";
			}

			// Records whose key Utils.isEmpty reports as empty, such as a missing maker, are
			// collected under one "UnKnown" header.
			if(Utils.isEmpty(groupStr)) groupStr="UnKnown";
			List<MovieEntity> mList = hash.get(groupStr);
			if(mList==null) {
				mList = new ArrayList<MovieEntity>();
				mList.add(entity);
				hash.put(groupStr, mList);
			}else {
				mList.add(entity);
			}
		}

		List<String> groupList = new ArrayList<String>(hash.keySet());
		// Keys sort by String natural order; for Year each header is inserted at index 0, so
		// ascending keys "2019", "2021" end up with 2021 above 2019.
		Collections.sort(groupList);
		for (String groupStr: groupList) {
			List<MovieEntity> mList = hash.get(groupStr);
			GalleryItem group=null;
			if(groupingType==MovieGroupingType.Year) {
				group = new GalleryItem(gallery, SWT.NONE, 0);
			}else {
				group = new GalleryItem(gallery, SWT.NONE);
			}
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));
			group.setFont(AMFonts.getDefaultBoldFont());
			group.setText(groupStr);
			group.setImage(groupingType.getImage());
			group.setExpanded(true);

			for (MovieEntity movie : mList) {
				GalleryItem item = new GalleryItem(group, SWT.NONE);
				item.setFont(AMFonts.getFont(AMFontType.Serif));
				item.setText(movie.getPartNo());
				item.setData(movie);
				// Top-left overlay: in subtitle-all mode the rating stars always; otherwise a
				// subtitle icon when SubTitleHelper finds a subtitle file for the part number,
				// else the stars.
				if(allSubTitleMedia) {
					item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay",  AMImages.getMyStarImg(movie.getMyRate().intValue()));
				}else {
					if(SubTitleHelper.getInstance().hasSubFile(movie.getPartNo())) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay",  new Image[] {AMImages.Subtitle_CanSync.getImage()});
					}else {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay",  AMImages.getMyStarImg(movie.getMyRate().intValue()));
					}
				}

				// The has-file icon is checked first, so it takes the bottom-right corner over the
				// cart icon if both flags are set.
				if (movie.isHasFile()) {
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", hasMovie);
				} else if (movie.isVirtual()) {
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", new Image[] { AMImages.Cart48.getImage()});
				}

				Image image=null;
				// Stored cover bytes are decoded at once; items without bytes stay imageless until
				// imgLoading fetches them.
				if(movie.getCover()!=null){
					ByteArrayInputStream bi = new ByteArrayInputStream(movie.getCover());
					image = new Image(Display.getDefault(), bi);
				}
				if(image!=null){
					item.setImage(image);
				}
			}
		}

		// Forces the new items to lay out and paint before the cover downloads start.
		parent.redraw();
		parent.layout();
		parent.update();
		gallery.redraw();

		imgLoading();
	}

	/**
	 * Keeps one item per part number (the first met) and, for each whose movie has no cover bytes
	 * but a cover URL, submits a download task that writes the result back on the UI thread.
	 */
	private void imgLoading() {
		//이미지 로딩
		Hashtable<String, GalleryItem> itemHash = new Hashtable<String, GalleryItem>();
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				MovieEntity entity = (MovieEntity)item.getData();
				if(!itemHash.containsKey(entity.getPartNo())) {
					itemHash.put(entity.getPartNo(), item);
				}
			}
		}
		for (GalleryItem item : itemHash.values()) {
			MovieEntity movie = (MovieEntity)item.getData();
			if(movie.getCover()==null&&!Utils.isEmpty(movie.getCoverUrl())){
				Runnable runnable = new Runnable() {
					// Captured when the task is created; regrouping or resizing keeps pageNo, so
					// only moving to another page makes a finished download be dropped.
					int threadPageNo=pageNo;
					@Override
					public void run() {
						try {
							byte[] imgData = ImageUtil.getThumbImage(movie.getCoverUrl());
							if(imgData==null) return;
							// skip images of a page that is no longer shown
							if(threadPageNo!=pageNo) return;
							sync.asyncExec(new Runnable() {
								public void run() {
									movie.setCover(imgData);
									// The cover is saved to the movie and the database before the
									// disposed check, so it is kept even if the gallery is gone,
									// and the next load decodes it directly.
									AMDB.getMediaDB().updateMovieDB(movie);

									if(gallery.isDisposed()) return;
									if(item!=null) {
										Image image = new Image(Display.getDefault(), new ByteArrayInputStream(movie.getCover()));
										if(image!=null&&!item.isDisposed()) {
											item.setImage(image);
											// The new image is registered with
											// GUIHelper.addDisposer against the item it is shown
											// on.
											GUIHelper.addDisposer(item, new Resource[] { image });
											gallery.redraw(item);
										}
									}
								}
							});
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				executorService.execute(runnable);
			}
		}
	}

	@PreDestroy
	public void resourceRelease() {
		// Queued downloads may still finish, but the pool accepts no new tasks afterwards.
		executorService.shutdown();
	}

	/**
	 * Ignored for fixed parts. Resets hasList, the page and the subtitle mode on the calling
	 * thread, then counts in a job and does the rest inside syncExec. A zero count, a denied
	 * search or an unlisted entity type stops before loading(), leaving the earlier gallery
	 * content on screen.
	 */
	public void loading(AMEntity entity){
		if(PartsHelper.isFixedPart(mPart)) return;
		hasList.clear();
		pageNo=1;
		this.entity=entity;
		allSubTitleMedia=false;
		if(entity instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity nodeEntity  = (MyTreeNodeEntity) entity;
			if(nodeEntity.isSubTitleAllType()) {
				allSubTitleMedia=true;
			}
		}

		Job job = Job.create("Loading..", (ICoreRunnable) monitor -> {
			monitor.beginTask("로딩중..", 1);

			int cnt;
			if(allSubTitleMedia) {
				// Subtitle mode counts by fetching the whole list and taking its size, while pages
				// are later fetched with offset and limit.
				cnt = AMDB.getMediaDB().getMovieAllHasSubTitle().size();
			}else{
				cnt = AMDB.getMediaDB().getMovieListCntByEntity(entity);
			}

			sync.syncExec(() -> {
				// A newer entity has been set meanwhile; its own job fills the part.
				if(this.entity!=entity) return;
				totalCnt=cnt;
				// totalCnt is already 0 when this returns, but the page combo and gallery keep
				// their earlier content because loading() is not reached.
				if(totalCnt==0){
					AMDialog.inform(parent.getShell(),"결과", "데이타가 존재하지 않습니다.");
					return;
				}
				Map<String, MovieFileEntity> hasHash = new HashMap<String, MovieFileEntity>();
				String name="";
				if(!allSubTitleMedia) {
					if(entity instanceof ActorEntity ){
						name = ((ActorEntity)entity).getEntName();
					}else if(entity instanceof StudioEntity ){
						name = ((StudioEntity)entity).getStudioName();
					}else if(entity instanceof SeriesEntity) {
						name = ((SeriesEntity)entity).getSeries();
					}else if(entity instanceof CategoryEntity) {
						name = ((CategoryEntity)entity).getCategoryName();
					}else if(entity instanceof DateEntity) {
						name= ((DateEntity) entity).getFullValue();
					}else if(entity instanceof SearchEntity) {

						// A non-empty access message means the search function is not allowed; the
						// warning is shown and nothing is loaded.
						String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.AllProduct);
						if(Utils.isNotEmpty(accessMsg)) {
							AMDialog.warning("기능 제한", accessMsg);
							return;
						}
						name=((SearchEntity) entity).getDisplayName();
					} else {
						// Any other entity type ends here without updating the label or the
						// gallery.
						return;
					}
					// File records for this entity are queried with MediaType.Adult and indexed by
					// part number for getLoadingList.
					PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(MediaType.Adult.name(),entity);
					for (MovieFileEntity movie : pageInfo.getList()) {
						hasList.put(movie.getPartNo(),movie);
					}

				}else {
					name="자막이 존재하는 모든 작품";
					hasHash = AMDB.getMovieFileDB().getMovieFileBySubTitle(MediaType.Adult);
					for (MovieFileEntity movie : hasHash.values()) {
						hasList.put(movie.getPartNo(),movie);
					}
				}
				// A studio named "X" gives the part label "[All] X".
				mPart.setLabel(new StringBuilder("[All] ").append(name).toString());
				if(!lblTotalCnt.isDisposed()) {
					lblTotalCnt.setText(new StringBuilder(String.valueOf(totalCnt)).toString());
				}
				loading();
			});
		});
		job.schedule();
	}

	@Inject
	@Optional
	public void refreshGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieEntity entity) {
		// Finds the first child item whose movie equals the event's movie, swaps in the new cover
		// while disposing the old image, and stops after that one item.
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if(!item.isDisposed()) {
					MovieEntity itemEntity = (MovieEntity)item.getData();
					if(itemEntity.equals(entity)) {
						byte[] cover = entity.getCover();
						if(cover!=null) {
							Image itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(cover));
							Image oldImage = item.getImage();
							item.setImage(itemImage);
							GUIHelper.addDisposer(item, new Resource[] { itemImage });
							if(oldImage!=null && !oldImage.isDisposed()) oldImage.dispose();
						}
						// A non-virtual movie has its bottom-right overlay removed, so a has-file
						// icon set by galleryLoading is cleared as well.
						if(entity.isVirtual()) {
							item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", new Image[] { AMImages.Cart48.getImage()});
						}else {
							item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", null);
						}
						gallery.redraw(item);
						return;
					}
				}
			}
		}
	}

	/**
	 * Re-runs the page load with the current entity, page and size, without recounting.
	 */
	public void refresh(){
		loading();
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
		// When the display type changes away from Gallery while this part is visible, the same
		// entity is posted on ALL_DATA_LOADING so its subscribers load it, and this part is
		// hidden.
		if(mediaDisplayType!=MediaDisplayType.Gallery && isShown()) {
			amPartService.showPart(mPart, entity);
			eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", entity);
			amPartService.hidePart(mPart);
		}
	}

	@Inject
	@Optional
	public void allMovieDBLoading(@UIEventTopic("TOPIC_BRAMETIX/ALL_DATA_LOADING") AMEntity entity) {
		this.loading(entity);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {}
}
