/*
 * Shows media file entities as a grouped thumbnail gallery for whichever folder, search or other
 * entity was last selected. Selecting an entity runs loadingByEntity, which bumps loadSeq and
 * starts a background job that scans a folder on disk or reads one page from the database. The job
 * hands its rows back to the UI thread, and only the newest load may refill dbList and apply part
 * grouping before calling loading. loading refreshes the header, paging and sync counters, then
 * galleryLoading buckets dbList by the chosen grouping into gallery groups whose items carry
 * corner overlay icons. Header widgets store preferences and re-run loading or loadingByEntity,
 * and event-broker topics drive item refresh, sort changes, display-type switches and duplicate
 * results.
 */
package com.brametix.movie.parts.moviefile;

import com.brametix.core.dnd.AMEntityTransfer;
import com.brametix.core.dnd.GalleryItemDragListener;
import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.helper.AMSortUtils;
import com.brametix.core.helper.PrefHelper;
import com.brametix.core.job.MutexRule;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.sort.SeeDateDesc;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DisplayInfoType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.MovieGroupingType;
import com.brametix.model.type.NationType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.dialog.SearchDialog;
import com.brametix.movie.helper.MovieFileHelper;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.movie.job.sync.ImageThumbSyncJob;
import com.brametix.movie.parts.Messages;
import com.brametix.movie.type.SyncType;
import com.brametix.movie.util.MovieUtil;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.nebula.gallery.AMGalleryDragSourceEffect;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;
import com.brametix.web.dialog.FullScreenWebDialog;
import com.brametix.web.util.ParamContext;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one current source entity, one page number and one row list; gallery and mPart are not
 * declared here and come from AbstractGalleryPart, and all widget work runs on the UI thread
 * through sync.
 */
public class MovieFileGalleryPart extends AbstractGalleryPart<MovieFileEntity> {

    private static final Logger logger = LoggerFactory.getLogger(MovieFileGalleryPart.class);

    private Composite parent;
    
    @Inject
    private UISynchronize sync;

	/**
	 * Null until set; galleryLoading fills it from the ImageView_Type preference on first use, and
	 * the view-type combo overwrites it on each choice.
	 */
	private ImageViewType imageViewType;
	
	@Inject
	private ESelectionService selectionService;

	@Inject
	private EMenuService menuService;

	@Inject
	private EPartService partService;
	
	@Inject
	private IEventBroker eventBroker;
	
	@Inject
	private IAMPartService amPartService;

	/**
	 * Loading jobs hand their rows to the UI thread, which refills this list; the synchronized
	 * wrapper is kept for other readers. Part grouping on the UI thread replaces the field, so anyone still
	 * holding the earlier reference (getFullList, ParamContext) keeps the earlier list.
	 */
	private List<MovieFileEntity> dbList = Collections.synchronizedList(new ArrayList<MovieFileEntity>());

	/**
	 * Replaced at the end of createComposite from the MovieFileSortType preference;
	 * duplicate-check loading forces FileSize, and the sort-change topic swaps it before
	 * re-sorting.
	 */
	private SortType sortType = SortType.FileName;

	private Composite pagingComp;

	private Button prevBtn;

	private Label current;
	
	private Button nextBtn;
	
	private Label totalPageLabel;

	/**
	 * Only a starting value: pageCnt and pageGenerate re-read the Page_Size preference on every
	 * call, so the preference wins as soon as paging is computed.
	 */
	private int pageSize = 100;

	/**
	 * One-based; loadingByEntity clamps anything below 1 to 1, and the prev and next buttons step
	 * it by one.
	 */
	private int pageNo = 1;
	
	/**
	 * Row total for the current source, set on the UI thread by the load jobs and reset to 0
	 * whenever page 1 is requested; pageCnt derives the page count from it.
	 */
	private int totalCnt = 0;

	/**
	 * Bumped on the UI thread for every load; only the newest load may fill dbList.
	 */
	private int loadSeq = 0;

	/**
	 * Refreshed from the database only while on page 1 (see syncStatusUpdate), so later pages keep
	 * the page-1 figure; loadingByEntity zeroes it when page 1 is requested.
	 */
	private long notSyncMediaInfoCount = 0;

	/**
	 * Counted by loading over the rows of the current dbList only, so it covers the shown page and
	 * not the whole source.
	 */
	private long noTumbCount = 0;

	private Label totalTxt;

	private String title;

	/**
	 * Current source of rows, reused by paging, the merge/divide button, the sync chips and the
	 * display-type event; for folders it holds a copy of the selected folder, not the selected
	 * object itself.
	 */
	private AMEntity entity;

	private TableCombo viewTypeTC;

	private TableCombo groupTC;

	private TableCombo sizeTC;

	private Chips syncMediaInfoBtn;

	private Chips syncImageThumbBtn;

	private Group syncStatusGroup;

	private Group syncExeGroup;

	private Chips btnSyncExe;

	private Chips btnSum;

	/**
	 * When true, galleryLoading groups by each entity's label and loading orders rows by part
	 * number then file size; itemChanged resets it to false.
	 */
	private boolean duplicateCheckMode = false;

	/**
	 * Restored per media type from preferences in createComposite and written back whenever the
	 * grouping combo changes.
	 */
	MovieGroupingType groupingType = MovieGroupingType.MediaGroup;

	/**
	 * Part numbers of stored files, filled only for Virtual drive folders and cleared on every
	 * load; addItemToGroup uses it to pick the owned or cart overlay for virtual entries.
	 */
	private Hashtable<String, MovieFileEntity> hasList = new Hashtable<>();


	/**
	 * Thumbnail width in pixels; with imgY it is read from the per-media-type size preference and
	 * pushed into the group renderer as item width and height.
	 */
	int imgX = 100;

	int imgY = 100;

	/**
	 * Stays null until createComposite builds the gallery, which is why confSetting checks it:
	 * confSetting already runs once before the renderer exists.
	 */
	DefaultGalleryGroupRenderer gr;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private CommandManager commandManager;

	/**
	 * Builds the wrapping header row (search, cover slide, image size and view type, grouping,
	 * merge/divide, sync status) and the page box, then the gallery with its listeners, drag
	 * source and context menu. The sort type is read last, so every loading triggered later uses
	 * the stored one.
	 */
	@PostConstruct
	public void createComposite(MWindow mw, Composite parent) {
	    
	    this.parent = parent;
	    
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).create());
		// Captured once: the grouping listener below stores its choice under this media type,
		// while the other header listeners call getMediaType() each time.
		final MediaType mediaType = AMPropService.getInstance().getMediaType();

		// The returned pair is width then height, copied into imgX and imgY.
		int[] xy = AMPropService.getInstance().getThumbSize(mediaType);
		imgX  = xy[0];
		imgY  = xy[1];

		Composite headerComp = new Composite(parent, SWT.NONE);
		headerComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		headerComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		//검색컴포지트
		Composite headerRightComp = new Composite(headerComp, SWT.NONE);
		headerRightComp.setLayoutData(GridDataFactory.fillDefaults().create());
		headerRightComp.setLayout(RowLayoutFactory.swtDefaults().type(SWT.HORIZONTAL).wrap(true).justify(false).create());
		
		createSearchGroup(headerRightComp);
		
		//슬라이드
		final Group slideGroup = new Group(headerRightComp, SWT.None);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(slideGroup);
		final Chips coverSlideBtn = NebulaHelper.createGeneralBtnChips(slideGroup, //
                MovieMessages.Cover_slide, AMImages.Cover_Slide.getImage(), AMColor.getColor(56, 98, 128));
		coverSlideBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // FullScreenWebDialog receives its rows through ParamContext, so the current list
                // must be handed over before open().
                ParamContext.getInstance().setMovieFileList(dbList);
                FullScreenWebDialog dlg = new FullScreenWebDialog(MovieFileEntity.class.getSimpleName());
                dlg.open();
            }
        });
		
		createImageArea(headerRightComp);

		Group groupingGroup = new Group(headerRightComp, SWT.SMOOTH);
		groupingGroup.setText(MovieMessages.Grouping);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupingGroup);
		groupTC = new TableCombo(groupingGroup, SWT.BORDER | SWT.READ_ONLY);
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd1.widthHint = 90;
		groupTC.setLayoutData(gd1);
		// Regrouping needs no database read: the job only hops back to the UI thread to call
		// loading, which re-buckets the current dbList under the new groupingType once the combo
		// event has returned.
		SelectionListener groupTypeListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each combo row carries its MovieGroupingType as data, so the selection index
				// maps straight back to the enum filled in below.
				int i = groupTC.getTable().getSelectionIndex();
				MovieGroupingType group = (MovieGroupingType)groupTC.getTable().getItem(i).getData();
				groupingType = group;
				AMPropService.getInstance().setGroupingType(mediaType, groupingType);
				if(group != null) {
					Job job = Job.create("Grouping", (ICoreRunnable) runnable -> {
						sync.syncExec(new Runnable() {
							@Override
							public void run() {
								loading();
							}
						});
					});
					job.schedule();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		};
		groupTC.addSelectionListener(groupTypeListener);
		for(MovieGroupingType grouping : MovieGroupingType.values()) {
			if(mediaType == MediaType.Movie) {
				MovieGroupingType type = MovieGroupingType.OneOrGroup;
			}
			TableItem ti = new TableItem(groupTC.getTable(), SWT.NONE);
			ti.setText(grouping.toString());
			ti.setImage(grouping.getImage());
			ti.setData(grouping);
		}
		// Restores the stored grouping; setText only changes the shown text, so no load is
		// triggered while building the header.
		groupingType = AMPropService.getInstance().getGroupingType(mediaType);
		groupTC.setText(groupingType.toString());

		Group sumGroup = new Group(headerRightComp, SWT.SMOOTH);
		sumGroup.setLayoutData(RowDataFactory.swtDefaults().hint(70, -1).create());
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sumGroup);
		sumGroup.setText(MovieMessages.Segmented_Video);
		String btnSumText = MovieMessages.Divide;
        // The stored part-grouping flag for this media type decides both the initial checked state
        // and the label, Merge when on and Divide when off.
        boolean isGrouping = AMPropService.getInstance().isGroupingMedia(getMediaType());
        if(isGrouping) {
            btnSumText = MovieMessages.Merge;
        }
		btnSum =  NebulaHelper.createCheckChips(sumGroup, btnSumText, //
                null, AMColor.getColor(80, 107, 179));
		btnSum.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checked state is saved under the TV or the Movie preference, then the
				// current page is reloaded from its source so that MovieFileHelper.partGrouping
				// runs again with isPartGroup() reading this button; before any entity is selected
				// loadingByEntity returns at once and only the preference and label change.
				boolean isSum = btnSum.getSelection();
				MediaType mediaType = getMediaType();
				if(mediaType == MediaType.TV) {
				    AMPropService.getInstance().setProp(PropType.Grouping_TV, isSum);
				} else {
				    AMPropService.getInstance().setProp(PropType.Grouping_Movie, isSum);
				}
				if(isSum) {
					btnSum.setText(MovieMessages.Merge);
				} else {
					btnSum.setText(MovieMessages.Divide);
				}
				loadingByEntity(entity, pageNo);
			}
		});
		btnSum.setSelection(isGrouping);
		
		createSyncGroup(headerRightComp);
		
		//우측 끝
		
		Composite headerLeftComp = new Composite(headerComp, SWT.NONE);
		headerLeftComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		headerLeftComp.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
		
		createPageGroup(headerLeftComp);
		
		// Runs before the gallery exists: the size combo text and imgX/imgY are set, while the
		// renderer part is skipped because gr is still null and gets the size a few lines below.
		confSetting();

		Composite galleryComp = new Composite(parent, SWT.NONE);
		galleryComp.setLayout(new FillLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(galleryComp);
		
		gallery = new Gallery(galleryComp, SWT.V_SCROLL | SWT.MULTI);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(3);
		// Items take the thumbnail size from preferences; the 17-pixel limits cap the image drawn
		// in each group title bar.
		gr.setItemHeight(imgY);
		gr.setItemWidth(imgX);
		gr.setAutoMargin(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
		gallery.setGroupRenderer(gr);
		// Items are drawn in low quality while the user scrolls and redrawn at full quality 500 ms
		// after the action stops.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);

		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		if(AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// The selection is cleared first and stays null when the click hits nothing or a
				// group title, since group items carry no entity data and return here.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1) return;
				GalleryItem item = selection[0];
				MovieFileEntity myFile = (MovieFileEntity)item.getData();
				if(myFile == null) {
					return;
				}
				// A single click publishes the selection; a second click in the same sequence
				// (count 2) plays instead.
				if(e.count == 1) {
					selectionService.setSelection(selection);
					callSelectedEvent();
				} else if(e.count == 2) { // 더블클릭 : 플레이
					selectionService.setSelection(selection);
					// Every item gets this flag in addItemToGroup: false in the normal gallery and
					// true in duplicate results, so only the normal gallery expands a group into
					// its members.
					Boolean isLeaf = (Boolean) item.getData("leaf");

					if(myFile.isExist()) {
						if(myFile.isGroup() && !isLeaf) {
							// Group members are fetched fresh from the database and sorted with
							// SeeDateDesc; the first after sorting is played, and an empty member
							// list plays nothing.
							List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileGroupList(myFile);
							if(!list.isEmpty()) {
								Collections.sort(list, new SeeDateDesc());
								MovieFileEntity entity = list.get(0);
								play(entity);
							}
						} else {
							play(myFile);
						}
					} else {
						AMDialog.warning("파일 열기 실패","현재 파일이 존재하지 않습니다.\n오프라인 모드일수 있으니 파일을 확인하세요.");
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});
		gallery.addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter on either the main or the keypad key plays the first selected entity.
				if(e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR){
					List<MovieFileEntity> list = getSelectedItem();
					if(!list.isEmpty()) {
					    play(list.get(0));
					}
				} else {
					// Ctrl+A selects the children of the first group only, not the items of other
					// groups.
					if((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'a') {
						if(gallery.getItems().length > 0) {
							gallery.setSelection(gallery.getItem(0).getItems());
						}
					} else if((e.stateMask & SWT.CTRL) == SWT.CTRL || //컨트롤과 화살표 이동
							(e.stateMask & SWT.SHIFT) == SWT.SHIFT) { //쉬프트와 화살표 이동
						callSelectedEvent();
					} else {
						if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP
								|| e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
							callSelectedEvent();
						}
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
				}
			}
		});
		
		// Items drag out as copy or move operations carrying entities through AMEntityTransfer;
		// GalleryItemDragListener supplies the data and AMGalleryDragSourceEffect the drag image.
		int operations = DND.DROP_COPY | DND.DROP_MOVE;

	    Transfer[] transfers = new Transfer[] { AMEntityTransfer.getInstance() };

	    DragSource dragSource = new DragSource(gallery, operations);
	    dragSource.setDragSourceEffect(new AMGalleryDragSourceEffect(gallery));
	    dragSource.setTransfer(transfers);
	    dragSource.addDragListener(new GalleryItemDragListener(gallery));
		
		menuService.registerContextMenu(gallery, "com.brametix.movie.popupmenu.MovieFileGalleryPart");
		String sortTypeStr = AMPropService.getInstance().getString(PropType.MovieFileSortType);
		// valueOf throws for a stored name that is not a SortType constant, or for a missing
		// value; either case resets the preference to FileName, saves it and uses FileName.
		try {
			sortType = SortType.valueOf(sortTypeStr);
		} catch (Exception e) {
			e.printStackTrace();
			AMPropService.getInstance().setProp(PropType.MovieFileSortType, SortType.FileName.name());
			AMPropService.getInstance().save();
			sortType = SortType.FileName;
		}
		test();
	}

    /**
     * Builds the Search button; on OK with a non-null search entity it posts that entity on the
     * selected-entity topic instead of loading it here directly.
     */
    private void createSearchGroup(Composite comp) {
        Group searchGroup = new Group(comp, SWT.SMOOTH);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(searchGroup);
        final Chips searchChip = NebulaHelper.createGeneralBtnChips(searchGroup, //
                MovieMessages.Search, AMImages.All_Search_Media.getImage(), AMColor.getColor(56, 98, 128));
        searchChip.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SearchDialog dlg = new SearchDialog(comp.getShell(), true);
                if(dlg.open() == SearchDialog.OK) {
                    SearchEntity sEntity = dlg.getSearchEntity();
                    if(sEntity != null) {
                        eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", sEntity);
                    }
                }
            }
        });
    }

    /**
     * Builds the image size and the view type combos; each choice is stored in preferences before
     * the gallery is rebuilt.
     */
    private void createImageArea(Composite comp) {
        Group group = new Group(comp, SWT.SMOOTH);
        group.setText(Messages.MovieFileGalleryPart_1);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(group);

        //이미지 사이즈 콤보박스
        sizeTC = new TableCombo(group, SWT.BORDER | SWT.READ_ONLY);
        GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd1.widthHint = 73;
        sizeTC.setLayoutData(gd1);
        sizeTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Item data is the raw size text, stored as the preference and then read back as a
                // width-height pair so that imgX and imgY follow the choice.
                int i = sizeTC.getTable().getSelectionIndex();
                String size = (String)sizeTC.getTable().getItem(i).getData();
                AMPropService.getInstance().setThumbSize(getMediaType(), size);

                int[] xy = AMPropService.getInstance().getThumbSize(getMediaType());
                imgX  = xy[0];
                imgY  = xy[1];

                // The job only returns to the UI thread; loading then calls confSetting, which
                // pushes the new imgX and imgY into the renderer before items are rebuilt.
                Job job = Job.create("Change size", (ICoreRunnable) runnable -> {
                    sync.syncExec(() -> loading());
                });
                job.schedule();
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        // Text and data are both the size string from PrefHelper.getThumbSizeSet, so confSetting's
        // "WxH" text can match an entry.
        for(String size : PrefHelper.getThumbSizeSet()) {
            TableItem ti = new TableItem(sizeTC.getTable(), SWT.NONE);
            String disp = size;
            if(size.equals("195x220")) {
            } else if("150x200".equals(size)) {
            }
            ti.setText(disp);
            ti.setData(size);
        }

        //이미지 보기 유형 콤보박스
        viewTypeTC = new TableCombo(group, SWT.BORDER | SWT.READ_ONLY);
        viewTypeTC.setLayoutData(new GridData(100, -1));
        for(ImageViewType type : ImageViewType.values()) {
            TableItem ti = new TableItem(viewTypeTC.getTable(), SWT.BORDER | SWT.READ_ONLY);
            String disp = type.getDisplay();
            ti.setText(disp);
            ti.setData(type);
        }
        // Plain and default selection share one path: the enum is kept in imageViewType, stored by
        // name and the current rows are redrawn with it.
        viewTypeTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                int i = viewTypeTC.getTable().getSelectionIndex();
                imageViewType = (ImageViewType)viewTypeTC.getTable().getItem(i).getData();
                AMPropService.getInstance().setProp(PropType.ImageView_Type, imageViewType.name());
                loading();
            }
        });
    }

    /**
     * Reads the size preference for the current media type, shows it as "WxH" (150 and 200 give
     * "150x200") and updates imgX, imgY and the renderer when present. loading calls it each time,
     * so a media-type change picks up that type's size.
     */
    private void confSetting() {
        int[] xy = AMPropService.getInstance().getThumbSize(getMediaType());
        if(!sizeTC.isDisposed()) sizeTC.setText(new StringBuilder().append(xy[0]).append("x").append(xy[1]).toString());

        imgX  = xy[0];
        imgY  = xy[1];
        if(gr != null && !gallery.isDisposed()) {
            gr.setItemWidth(imgX);
            gr.setItemHeight(imgY);
        }
    }

    /**
     * Builds the total label and the prev, current, total-pages controls. Each button moves pageNo
     * by one, fixes both button states and reloads that page from the current entity; with 250
     * rows and 100 per page there are 3 pages.
     */
    private void createPageGroup(Composite headerLeftComp) {
        Group pageInfoGroup = new Group(headerLeftComp, SWT.SMOOTH);
        pageInfoGroup.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).create());
        pageInfoGroup.setText("Page");
        Label lbl = new Label(pageInfoGroup, SWT.LEFT);
        lbl.setText("총:");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
        totalTxt = new Label(pageInfoGroup, SWT.LEFT);
        GridDataFactory.fillDefaults().hint(30, -1).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(totalTxt);
        pagingComp = new Composite(pageInfoGroup, SWT.None);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(pagingComp);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(pagingComp);

        prevBtn = new Button(pagingComp, SWT.NONE);
        prevBtn.setImage(AMImages.Page_Prev.getImage());
        prevBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // pageNo stays at 1 or above because the button is disabled on page 1 and
            // loadingByEntity clamps lower values; going from page 3 of 3 back to 2 re-enables
            // next.
            pageNo--;

            int pageCnt = pageCnt(totalCnt);
            if(pageNo < pageCnt) {
                nextBtn.setEnabled(true);
            }

            if(pageNo <= 1) {
                prevBtn.setEnabled(false);
            }
            current.setText(new StringBuilder().append(pageNo).toString());

            loadingByEntity(entity, pageNo);
        }));
        current = new Label(pagingComp, SWT.NONE);
        GridDataFactory.fillDefaults().hint(15, -1).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(current);
        current.setText(new StringBuilder().append(pageNo).toString());
        nextBtn = new Button(pagingComp, SWT.NONE);
        nextBtn.setImage(AMImages.Page_Next.getImage());
        nextBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Going from page 2 of 3 to 3 disables next, since pageNo reaches pageCnt.
            pageNo++;
            prevBtn.setEnabled(true);

            int pageCnt = pageCnt(totalCnt);
            if(pageNo >= pageCnt) {
                nextBtn.setEnabled(false);
            }
            current.setText(new StringBuilder().append(pageNo).toString());

            loadingByEntity(entity, pageNo);
        }));
        totalPageLabel = new Label(pagingComp, SWT.NONE);
        // At creation totalCnt is 0, so pageCnt is 0 and the paging controls start hidden.
        pageGenerate();
    }

    /**
     * Builds the two incomplete-status chips and the execute button. Toggling a chip replaces the
     * gallery with matching rows from the database, both chips off restores the current dbList,
     * and the execute button shows only when the thumbnail filter is the only one selected.
     */
    private void createSyncGroup(Composite comp) {
        Composite syncComp = new Composite(comp, SWT.None);
        syncComp.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(2).create());
        syncComp.setLayoutData(RowDataFactory.swtDefaults().hint(310, -1).create());
        syncStatusGroup = new Group(syncComp, SWT.SMOOTH);
        syncStatusGroup.setText(MovieMessages.Incomplete_status);
        syncStatusGroup.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(4, 0).numColumns(2).equalWidth(true).create());
        syncStatusGroup.setLayoutData(GridDataFactory.fillDefaults().hint(250, -1).grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
        SelectionAdapter syncSelectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Both chips off leaves filter mode: the tab label goes back to the entity name
                // and the current page rows are redrawn.
                boolean mediaInfoSync = syncMediaInfoBtn.getSelection();
                boolean thumbSync = syncImageThumbBtn.getSelection();
                if(!mediaInfoSync && !thumbSync) {
                    sync.asyncExec(() -> {
                        mPart.setLabel(entity.getDisplayName());

                        syncExeGroup.setVisible(false);
                        galleryLoading(dbList);
                    });
                    return;
                }
                String label = "";
                // The tab label lists each active filter, the two fixed tags joined when both
                // chips are on.
                if(mediaInfoSync) label = "[미디어 정보 미싱크]";
                if(thumbSync) label += "[썸네일 미생성]";

                String fLabel = label;
                // The query runs synchronously in the click handler, passing -1 for page and page
                // size like the execute button does, with the two chip states as filters; the
                // widget work is then queued with asyncExec.
                PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), entity, -1, -1, sortType, mediaInfoSync, thumbSync);
                if(pageInfo != null) {
                    sync.asyncExec(() -> {
                        mPart.setLabel(fLabel);

                        // Thumbnails can be generated from here, media info cannot, so the execute
                        // group appears only for the thumbnail-only filter.
                        if(!mediaInfoSync && thumbSync)
                            syncExeGroup.setVisible(true);
                        else
                            syncExeGroup.setVisible(false);

                        galleryLoading(pageInfo.getList());
                    });
                }
            }
        };
        syncMediaInfoBtn = NebulaHelper.createSyncCheckChips(syncStatusGroup, "", SyncType.Media.getImage());
        syncMediaInfoBtn.addSelectionListener(syncSelectionAdapter);
        syncImageThumbBtn = NebulaHelper.createSyncCheckChips(syncStatusGroup, "", SyncType.Image.getImage());
        syncImageThumbBtn.addSelectionListener(syncSelectionAdapter);

        syncExeGroup = new Group(syncComp, SWT.NONE);
        syncExeGroup.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).create());
        syncExeGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
        // With the media-info chip on, the button only shows an information dialog. Otherwise,
        // after confirmation, it queries the rows lacking thumbnails, runs ImageThumbSyncJob over
        // them with FaceDetectType.Female, and reloads the current page when the job ends with an
        // OK status.
        btnSyncExe = NebulaHelper.createGeneralBtnChips(syncExeGroup, "생성", null, -1);
        btnSyncExe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if(syncMediaInfoBtn.getSelection()) {
                    Dialog.inform(comp.getShell(), "미디어 정보 싱크가 선택되었습니다.", "갤러리 화면에서 수동 싱크를 하거나 폴더창에서 자동 싱크를 수행 하세요.\n\n싱크 조건:커버/파트넘버/타이틀이 존재하는 경우 싱크된 파일로 인식합니다.\n\n파트넘버가 존재하지 않는 미디어(성인물)는 정보수정창에서 강제 싱크 상태로 만드세요.");
                    return;
                }
                MediaType mediaType = AMPropService.getInstance().getMediaType();

                if(!syncImageThumbBtn.getSelection()) return;
                if(!AMDialog.isConfirmed(comp.getShell(), "싱크 수행", "선택된 항목의 싱크를 실행하시겠습니까 ? (이미지 썸네일 또는 동영상 썸네일 생성)")) return;
                if(!syncImageThumbBtn.getSelection()) return;

                List<MovieFileEntity> imageThumbSyncList = new ArrayList<>();
                PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), entity, -1, -1, sortType, false, true);
                if(pageInfo != null) {
                    imageThumbSyncList = pageInfo.getList();
                }
                // Nothing is scheduled when the query returns null or no rows.
                if(Utils.isEmpty(imageThumbSyncList)) return;

                Job job = new ImageThumbSyncJob(mediaType, FaceDetectType.Female, imageThumbSyncList);
                job.addJobChangeListener(new JobChangeAdapter() {
                    @Override
                    public void done(IJobChangeEvent event) {
                        // Only an OK result shows the completion dialog and reloads; any other
                        // result leaves the gallery as it is.
                        if(event.getResult().isOK()) {
                            sync.syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog.openInformation(parent.getShell(), "Complete", "이미지 썸네일 싱크 작업이 완료되었습니다.");
                                    loadingByEntity(entity, pageNo);
                                }
                            });
                        }
                    }
                });
                if(job != null) {
                    MutexRule rule = new MutexRule();
                    job.setRule(rule);
                    job.schedule();
                }
            }
        });
        // Hidden until a chip toggle shows it for the thumbnail-only filter; syncStatusUpdate
        // hides it again on every loading.
        syncExeGroup.setVisible(false);
    }

	/**
	 * Shows the stored view type in its combo; CoverAndThumb is shown with a message text instead
	 * of its enum text.
	 */
	private void initImageTypeBtn() {
		ImageViewType currentType = AMPropService.getInstance().getImageViewType();
		String selectText = currentType.toString();
		if(currentType == ImageViewType.CoverAndThumb) {
			selectText = Messages.MovieFileGalleryPart_4;
		}
		if(!viewTypeTC.isDisposed()) viewTypeTC.setText(selectText);
	}

	/**
	 * Plays the file, which for a group is a member and not the selected item: it reaches the
	 * handler in a static context.
	 */
	private void play(MovieFileEntity myFile) {
		// A fresh context holding only the entity is passed to the play command handler, so the
		// handler receives exactly this file and not the current gallery selection.
		IEclipseContext chosen = EclipseContextFactory.create();
		chosen.set(MovieFileEntity.class, myFile);
		handlerService.executeHandler(new ParameterizedCommand(commandManager.getCommand("com.brametix.movie.command.play_movie"), null), chosen);
	}

	/**
	 * Re-reads the page size, shows the paging controls only with more than one page, and enables
	 * prev or next by position: 100 rows at 100 per page give one page and hidden controls, 101
	 * rows give two.
	 */
	private void pageGenerate() {
	    if(pagingComp.isDisposed()) return;
		
	    pageSize = AMPropService.getInstance().getInt(PropType.Page_Size);

		int pageCnt = pageCnt(totalCnt);
		if(pageCnt > 1) {
			pagingComp.setVisible(true);
		} else {
			pagingComp.setVisible(false);
		}
		if(pageNo == 1) {
			prevBtn.setEnabled(false);
		} else {
			if(pageCnt > 1 && pageNo > 1)
				prevBtn.setEnabled(true);
		}
		if(pageNo >= pageCnt) {
			nextBtn.setEnabled(false);
		} else {
			if(pageCnt > 1 && pageNo < pageCnt)
				nextBtn.setEnabled(true);
		}
		current.setText(new StringBuilder().append(pageNo).toString());
		totalPageLabel.setText(new StringBuilder().append(pageCnt).append("  ").toString());
	}
	
	/**
	 * Copies the given rows into the current dbList object and redraws; totalCnt and paging are
	 * left untouched.
	 */
	public void setDbList(List<MovieFileEntity> list) {
		dbList.clear();
		dbList.addAll(list);

		loading();
	}

	/**
	 * Ceiling division of totalCnt by the Page_Size preference: 250 rows at 100 per page give 2
	 * with remainder 50, so 3 pages; 200 give exactly 2; 0 gives 0.
	 */
	private int pageCnt(int totalCnt) {
		pageSize = AMPropService.getInstance().getInt(PropType.Page_Size);
		return (totalCnt % pageSize == 0) ? (totalCnt/pageSize) : (totalCnt/pageSize)+1;
	}

	/**
	 * Rebuilds every gallery group from the given rows: each row gets a text key from the grouping
	 * type, keys are sorted, and each key becomes an expanded group filled by addItemToGroup. Year
	 * groups are inserted at index 0, so ascending keys such as 1999, 2005, 2012 end up shown as
	 * 2012, 2005, 1999.
	 */
	public void galleryLoading(List<MovieFileEntity> list) {
	    if(imageViewType == null) imageViewType = AMPropService.getInstance().getImageViewType();
	    galleryClear();

		Hashtable<String, List<MovieFileEntity>> hash = new Hashtable<>();
		for(int i=0;i<list.size();i++) {
			MovieFileEntity entity = list.get(i);
			String groupStr = "";
			// Duplicate-check mode overrides the chosen grouping and groups by each entity's
			// label.
			if(duplicateCheckMode) {
				groupStr = entity.getLabel();
			} else if(groupingType == MovieGroupingType.MediaGroup) {
				groupStr = entity.getMediaGroup();
			} else if(groupingType == MovieGroupingType.Nation) {
				groupStr = entity.getRegion();
			} else if(groupingType == MovieGroupingType.Folder) {
				// Backslashes become forward slashes so the same folder written with either
				// separator falls in one group.
				groupStr = entity.getDirPath();
				groupStr = groupStr.replace("\\", "/");
			} else if(groupingType == MovieGroupingType.Maker) {
				groupStr = entity.getMaker();
			} else if(groupingType == MovieGroupingType.Actor) {
				// Names joined by '~': one leading and one trailing '~' are removed, then the rest
				// become commas, so "~A~B~" becomes "A~B" and then "A,B".
				groupStr = entity.getEntNameDisplay();
				groupStr = groupStr.replaceAll("^[~]|(~)$", "");
				groupStr = groupStr.replace("~", ",");
			} else if(groupingType == MovieGroupingType.Year) {
				// Keys of four or more characters keep only their first four; shorter values stay
				// whole.
				groupStr = entity.getReleasedDate();
				if(groupStr.length() > 3) {
				    groupStr = groupStr.substring(0, 4);
				}
			} else if(groupingType == MovieGroupingType.OneOrGroup) {
				// Groups by how many names an entity carries: none, exactly one, or a group label
				// with the count formatted by numberFill to width 2.
				List<String> entList = entity.getEntNameList();
				if(entList.isEmpty()) {
					groupStr = "확인 안됨";
				} else if(entList.size() == 1) {
					groupStr = "단독 작품";
				} else {
					String actNo = PartNoCleaner.numberFill(entList.size()+"", 2);
					groupStr = "단체 작품 [" + actNo + " 명]";
				}
			} else if(groupingType == MovieGroupingType.None) {
				groupStr = "None Group";
			}
			// Rows with an empty key fall into the "UnKnown" group instead of a blank title.
			if(Utils.isEmpty(groupStr)) groupStr = "UnKnown";
			List<MovieFileEntity> mList = hash.get(groupStr);
			if(mList == null) {
				mList = new ArrayList<>();
				mList.add(entity);
				hash.put(groupStr, mList);
			} else {
				mList.add(entity);
			}
		}
		// Hashtable keys have no defined order, so they are sorted to give a stable group order;
		// String ordering is case-sensitive.
		List<String> groupList = new ArrayList<>(hash.keySet());
		Collections.sort(groupList);
		for(String groupStr : groupList) {
			List<MovieFileEntity> mList = hash.get(groupStr);
			GalleryItem group = null;
			if(groupingType == MovieGroupingType.Year) {
				group = new GalleryItem(gallery, SWT.NONE, 0);
			} else {
				group = new GalleryItem(gallery, SWT.NONE);
			}
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));
			Font boldFont = AMFonts.getDefaultBoldFont();
			group.setFont( boldFont );

			group.setText(groupStr);
			// For Nation grouping the flag comes from getFlagImageByKorName with the group key,
			// falling back to the grouping icon when no flag matches.
			if(groupingType == MovieGroupingType.Nation) {
				Image flagImage = NationType.getFlagImageByKorName(groupStr);
				if(flagImage != null) {
					group.setImage(flagImage);
				} else {
					group.setImage(groupingType.getImage());
				}
			} else {
				group.setImage(groupingType.getImage());
			}

			group.setExpanded(true);
			addItemToGroup(group, mList, false, imageViewType);
		}

		// Parent layout is redone as well so the header values changed in loading are drawn along
		// with the gallery.
		parent.redraw();
		parent.layout();
		parent.update();

		gallery.redraw();
	}

	/**
	 * Adds one gallery item per entity to the group, setting image, caption and the corner overlay
	 * keys that the Nebula item renderer reads. Non-virtual entries whose path is a subtitle file
	 * are skipped, so such files never appear as items.
	 */
	private void addItemToGroup(GalleryItem group, List<MovieFileEntity> mList, boolean leaf, ImageViewType imageViewType) {
	    DisplayInfoType dispInfo = AMPropService.getInstance().getDisplayInfoType();
		for(MovieFileEntity myFile : mList) {
			if(!myFile.isVirtual()) {
				if(FileUtil.isSubTitleFile(myFile.getFilePath())) {
					continue;
				}
			}
			GalleryItem item = new GalleryItem(group, SWT.NONE);

			Image itemImage = MovieUtil.getMovieFileImage(myFile, imageViewType, item);
			// Set on every item before the image check, since mouseDown unboxes this flag for any
			// item it handles.
			item.setData("leaf", leaf);
			if(itemImage != null) {
				item.setImage(itemImage);
				// Only items whose image loaded carry their entity; the others stay without data
				// and are skipped by clicks, drags of data and itemRefresh.
				item.setData(myFile);
				
				// Virtual entries get the owned overlay when hasList holds their part number and
				// the cart overlay otherwise.
				if(myFile.isVirtual()) {
					MovieFileEntity hasFile = hasList.get(myFile.getPartNo());
					if(hasFile != null) {
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", new Image[] {AMImages.Has_Movie48.getImage()});
					} else {
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", new Image[] {AMImages.Cart48.getImage()});
					}
				} else {
		            // Real files get a screen-size overlay derived from the codec, only when the
		            // display preference allows it and the lookup returns images.
		            if(dispInfo.showScreenSize()) {
		                Image[] imgs = AMImages.getScreenImg(myFile.getCodec());
		                if(imgs != null && imgs.length > 0) {
		                    item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", imgs);
		                }
		            }
				}

				// Subtitle state takes the top-left slot; net-rate stars go there only when the
				// file has neither subtitle state and the preference allows them.
				if(SubTitleType.Has.name().equals(myFile.getSubTitle())) {
					item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[] {AMImages.Subtitle.getImage()});
				} else if(SubTitleType.CanSync.name().equals(myFile.getSubTitle())) {
					item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[] {AMImages.Subtitle_CanSync.getImage()});
				} else {
				    if(dispInfo.showNetRate()) {
				        item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getNetStarImg(myFile.getNetRate()));
	                }
				}
				
				if(dispInfo.showMyRate()) {
				    item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", AMImages.getMyStarImg(myFile.getMyRate()));
                }

				// Groups show their sub-file count only when above 1; single files show their CD
				// number only when above 0, so a one-part file gets no top-right overlay.
				if(dispInfo.showCDNO()) {
	                Image[] seasonEpCd = null;
	                if(myFile.isGroup()) {
	                    int subFileCnt = myFile.getSubFileCnt();
	                    if(subFileCnt > 1) seasonEpCd = AMImages.getFileCntImg(subFileCnt, false);
	                } else {
	                    int cdNo = myFile.getPartGubunNo();
	                    if(cdNo > 0) seasonEpCd = AMImages.getCDImg(cdNo);
	                }
				    if(seasonEpCd != null) item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", seasonEpCd);
				}
			}
			// Caption follows the sort type; TV entries with a title use it instead, plain for
			// groups and as "title - partGubun" for single episodes.
			String displayName = myFile.getDisplayName(sortType);
			if(myFile.getMediaType().equals(MediaType.TV.name())) {
				if(Utils.isNotEmpty(myFile.getTitle()) && myFile.isGroup()) {
				    displayName = myFile.getTitle();
				} else if(Utils.isNotEmpty(myFile.getTitle())) {
				    displayName = myFile.getTitle()+" - "+myFile.getPartGubun();
				}
			}
			item.setText(displayName);
			item.setFont(AMFonts.getFont(AMFontType.Serif));
		}
	}

	/**
	 * Reads the merge/divide button, defaulting to false before it exists or after disposal, so
	 * the load jobs can call it at any time.
	 */
	private boolean isPartGroup() {
		boolean _partGroup = false;
		if(btnSum != null && !btnSum.isDisposed()) {
			_partGroup = btnSum.getSelection();
		}
		return _partGroup;
	}

	/**
	 * Redraws from the rows already in dbList without reading them again. The thumbnail count must
	 * be taken before syncStatusUpdate, which shows it, and the gallery is rebuilt between them.
	 */
	private void loading() {
	    confSetting();
		initImageTypeBtn();
		pageGenerate();
		if(!totalTxt.isDisposed()) totalTxt.setText(""+totalCnt);

		// Duplicate checking orders rows by part number and then file size so copies of one part
		// sit together, and records FileSize as the sort type for captions and later loads.
		if(duplicateCheckMode) {
			sortType = SortType.FileSize;
			dbList.sort(
					Comparator.comparing(MovieFileEntity::getPartNo)
					.thenComparing(FileTypeEntity::getFileSize)
					);
		}

		noTumbCount = 0;
		for(MovieFileEntity entity : dbList) {
			if(entity.getThumb() == null) {
				noTumbCount++;
			}
		}
		galleryLoading(dbList);
		syncStatusUpdate();
	}

	/**
	 * Updates the incomplete-status chips: the media-info count is queried again only on page 1,
	 * the thumbnail count is the current page's with a trailing "+". Both zero hides the group;
	 * otherwise both chips are unselected and each shows only with a positive count, and the
	 * execute group is hidden.
	 */
	private void syncStatusUpdate() {
		if(pageNo == 1) {
			notSyncMediaInfoCount = AMDB.getMovieFileDB().getMovieFileListCount(getMediaType().name(), entity, pageNo, pageSize, sortType, true, false);
		}

		if(syncStatusGroup.isDisposed()) return;

		if(noTumbCount <= 0 && notSyncMediaInfoCount <= 0) {
			syncStatusGroup.setVisible(false);
		} else {
			syncStatusGroup.setVisible(true);

			syncImageThumbBtn.setSelection(false);
			syncMediaInfoBtn.setSelection(false);
			if(notSyncMediaInfoCount > 0) {
				syncMediaInfoBtn.setVisible(true);
				syncMediaInfoBtn.setEnabled(true);
				syncMediaInfoBtn.setText(new StringBuilder().append(notSyncMediaInfoCount).toString());
				syncMediaInfoBtn.redraw();
			} else {
				syncMediaInfoBtn.setVisible(false);
			}
			if(noTumbCount > 0) {
				syncImageThumbBtn.setVisible(true);
				syncImageThumbBtn.setEnabled(true);
				syncImageThumbBtn.setText(noTumbCount+"+");
				syncImageThumbBtn.redraw();
			} else {
				syncImageThumbBtn.setVisible(false);
			}
		}
		syncExeGroup.setVisible(false);
	}

	/**
	 * Sets the page, clears rows and starts a background load for a folder or any other entity;
	 * results reach dbList only through the stale-checked UI callback. A null entity is ignored,
	 * and page 1 resets the totals so they are recomputed.
	 */
	private void loadingByEntity(AMEntity obj, int _pageNo) {
		if(obj == null) return;
		if(_pageNo < 1) _pageNo = 1;
		this.pageNo = _pageNo;
		if(pageNo == 1) {
			totalCnt = 0;
			notSyncMediaInfoCount = 0;
		}

		dbList.clear();
		hasList.clear();

		if(obj instanceof MyFileFolder) {
			// Works on a copy, so the changes below to the sub-open flag and later reads do not
			// touch the selected folder, whose own flag is cleared.
			MyFileFolder folder = ((MyFileFolder)obj).copy();
			entity = folder;

			((MyFileFolder)obj).setSubOpen(false);
			title = folder.getDisplayName();
			mPart.setLabel(title);
			boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);

			// Freezing mode makes the folder scan include sub-folders.
			if(isFreezingMode) {
				folder.setSubOpen(true);
			}
			if(folder.getDriveStatus() == DriveStatus.Virtual) {
				List<MovieFileEntity> allList = AMDB.getMovieFileDB().getAdultMovieFilePartNoAndFilePathList();
				if(allList != null) {
					for(MovieFileEntity movie : allList) {
						if(Utils.isEmpty(movie.getFileName())) continue;
						hasList.put(movie.getPartNo(), movie);
					}
				}
			}

			// Snapshots pageNo, totalCnt and the sequence number so the job uses this request's
			// values even if another load starts meanwhile.
			final int loadNo = ++loadSeq;
			final int page = pageNo;
			final int prevTotal = totalCnt;
			Job job = Job.create("Loading", (IJobFunction) monitor -> {
                List<MovieFileEntity> loaded = new ArrayList<>();
                int total = prevTotal;
                try {
                    Map<String, MovieFileEntity> outputList = new HashMap<>();
                    // Page 1 of a real folder (not Total or Virtual) is scanned on disk and its
                    // size becomes the total. If that total fits one page the scanned rows are
                    // sorted in memory; otherwise, and for later pages, Total or Virtual folders,
                    // one database page is used instead. A scanned folder of 80 files at 100 per
                    // page stays in memory, while 250 files show database page 1 of 3.
                    if(page == 1 && (folder.getDriveStatus() != DriveStatus.Total && folder.getDriveStatus() != DriveStatus.Virtual)) {
                        MovieFolderLoader movieFileLoader = new MovieFolderLoader(folder, getMediaType(), folder.isSubOpen(), isFreezingMode);
                        outputList = movieFileLoader.folderDataLoading(monitor, true);
                        total = outputList.size();
                    }
                    if(total <= pageSize && folder.getDriveStatus() != DriveStatus.Total && folder.getDriveStatus() != DriveStatus.Virtual) {
                        loaded.addAll(outputList.values());
                        AMSortUtils.mediaFileSort(sortType, loaded);
                    } else {
                        outputList.clear();
                        PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), folder, page, pageSize, sortType);
                        loaded.addAll(pageInfo.getList());
                        total = Long.valueOf(pageInfo.getTotal()).intValue();
                    }
                } catch (Exception e) {
                    // After a failure the error is shown and loading still goes on with whatever
                    // was loaded.
                    e.printStackTrace();
                    logger.error("", e);
                    GUIHelper.asyncExec(() -> Dialog.showException(e));
                }
                final int loadedTotal = total;
                // syncExec waits for the UI thread; a result whose number is no longer loadSeq is
                // dropped, so a slow older load cannot overwrite a newer one.
                sync.syncExec(() -> {
                    if(loadNo != loadSeq) return;
                    totalCnt = loadedTotal;
                    dbList.clear();
                    dbList.addAll(loaded);
                    dbList = MovieFileHelper.partGrouping(dbList, isPartGroup());
                    loading();
                });
                return Status.OK_STATUS;
            });
			job.schedule();
		} else {
			// Any non-folder entity is read one database page at a time. If the query returns
			// null, nothing reaches the UI and the gallery keeps its earlier items.
			entity = obj;
			final int loadNo = ++loadSeq;
			final int page = pageNo;
			final AMEntity target = obj;
			Job job = Job.create("Loading..", (ICoreRunnable) monitor -> {
			    monitor.beginTask("로딩중..", 1);
	            PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), target, page, pageSize, sortType);
	            if(pageInfo != null) {
	                List<MovieFileEntity> loaded = pageInfo.getList();
	                int total = Long.valueOf(pageInfo.getTotal()).intValue();

	                sync.syncExec(() -> {
	                    if(loadNo != loadSeq) return;
	                    totalCnt = total;
	                    dbList.clear();
	                    dbList.addAll(loaded);
	                    dbList = MovieFileHelper.partGrouping(dbList, isPartGroup());
	                    // An empty search result only shows a notice; loading is not called, so
	                    // the gallery still shows its previous items while dbList is already
	                    // empty.
	                    if(entity instanceof SearchEntity && totalCnt == 0) {
	                        AMDialog.inform(parent.getShell(), "검색 결과 알림", "검색 결과가 존재하지 않습니다.");
	                    } else {
	                        if(entity instanceof AMEntity) {
	                            AMEntity amEntity = (AMEntity)entity;
	                            title = amEntity.getDisplayName();
	                            mPart.setLabel(title);
	                        }
	                        loading();
	                    }
	                });
	                monitor.done();
	            }
			});
			job.schedule();
		}
	}

	/**
	 * Sorts the rows in place without redrawing; callers must redraw themselves.
	 */
	public synchronized void sortDBList() {
		AMSortUtils.mediaFileSort(sortType, dbList);
	}

	/**
	 * Sorts in place, then queues loading with asyncExec, so it may be called from any thread;
	 * rows stay the current page only and are not fetched again.
	 */
	public void refresh() {
		AMSortUtils.mediaFileSort(sortType, dbList);
		sync.asyncExec(() -> loading());
	}
	
	public List<MovieFileEntity> getFullList() {
        return dbList;
    }

	/**
	 * Switches the gallery to a newly selected entity: ignored unless the display type is Gallery
	 * or this part is fixed. It also returns for single file entities and non-movie media types,
	 * then checks access per entity kind and loads page 1; ParamContext is cleared early, even
	 * when the call stops afterwards.
	 */
	public void itemChanged(AMEntity obj) {
		if(AMPropService.getInstance().getMediaDisplayType() != MediaDisplayType.Gallery) {
			return;
		}
		ParamContext.getInstance().clear();
		if(PartsHelper.isFixedPart(mPart)) return;
		duplicateCheckMode = false;

		if(obj instanceof MovieFileEntity) return; //차일드 는 제외


		MediaType newMediaType = AMPropService.getInstance().getMediaType();

		this.setMediaType(newMediaType);

		if(!MovieUtil.isMovieType(newMediaType)) return;

		String accessMsg = "";
		// Actor entities are checked against the Actor function, category and studio entities
		// against Category; a non-empty message blocks the load with a warning.
		if(obj instanceof ActorEntity) {
			accessMsg = AuthService.getInstance().checkAccessMsg(newMediaType, BRAMETIXFunction.Actor);
		} else if(obj instanceof CategoryEntity || obj instanceof StudioEntity) {
			accessMsg = AuthService.getInstance().checkAccessMsg(newMediaType, BRAMETIXFunction.Category);
		} else if(obj instanceof StudioEntity) {
			accessMsg = AuthService.getInstance().checkAccessMsg(newMediaType, BRAMETIXFunction.Studio);
		}
		if(Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("기능 제한", accessMsg);
			return;
		}
		loadingByEntity(obj, 1);
	}

	/**
	 * Only the first element is used and must be an AMEntity.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity)entityList.get(0));
	}

	/**
	 * Acts only when the list is non-empty and its first element is a MovieFileEntity; every
	 * element is then refreshed in turn.
	 */
	@Inject @Optional
	public void refreshGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") List<?> list) {
		if(Utils.isNotEmpty(list) && list.get(0) instanceof MovieFileEntity) {
			for(Object obj : list) {
				itemRefresh((MovieFileEntity)obj);
			}
		} else {
			return;
		}
	}

	@Inject @Optional
	public void refreshGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieFileEntity obj) {
		MovieFileEntity entity = (MovieFileEntity) obj;
		itemRefresh(entity);
	}

	/**
	 * Finds the first gallery item whose entity equals the given one and refreshes its image,
	 * my-rate overlay (removed at 0), subtitle overlay and caption, then stops. The shown entity
	 * takes the new file path and part number only when the path is non-empty and does not start
	 * with "http".
	 */
	private void itemRefresh(MovieFileEntity entity) {
		for(GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				if(item.isDisposed()) continue;
				MovieFileEntity itemEntity = (MovieFileEntity)item.getData();
				// items whose image could not be loaded carry no entity
				if(itemEntity != null && itemEntity.equals(entity)) {
					Image itemImage = MovieUtil.getMovieFileImage(entity, imageViewType, item);
					if(itemImage != null) item.setImage(itemImage);
					if(entity.getMyRate() > 0) {
						item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", AMImages.getMyStarImg(entity.getMyRate()));
					} else {
						 item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", null);
					}
					if(SubTitleType.Has.name().equals(entity.getSubTitle())) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[] {AMImages.Subtitle.getImage()});
					} else if(SubTitleType.CanSync.name().equals(entity.getSubTitle())) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[] {AMImages.Subtitle_CanSync.getImage()});
					}

					if(Utils.isNotEmpty(entity.getFilePath()) && !entity.getFilePath().toLowerCase().startsWith("http")) {
						itemEntity.setFilePath(entity.getFilePath());
						itemEntity.setPartNo(entity.getPartNo());
					}
					String displayName = entity.getDisplayName(sortType);
					item.setText(displayName);
					gallery.redraw(item);
					return;
				}
			}
		}
	}

	@PreDestroy
	public void dispose() {
		// Items are cleared before disposal only while the gallery is still alive.
		if(!gallery.isDisposed()) {
		    gallery.clearAll();
			gallery.dispose();
		}
	}
	
	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
	    // When the display type leaves Gallery while this part is shown, the current entity is
	    // reposted on the selected-entity topic between showPart and hidePart of this part.
	    if(mediaDisplayType != MediaDisplayType.Gallery && isShown()) {
    		amPartService.showPart(mPart, entity);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
			amPartService.hidePart(mPart);
	    }
	}

	public AMEntity getEntity() {
		return entity;
	}

	/**
	 * Publishes the gallery selection, shows the part for the first selected entity and posts the
	 * whole list; for TV with exactly one selected group entity it also opens the episode table
	 * part.
	 */
	private void callSelectedEvent() {
	    selectionService.setSelection(gallery.getSelection());
		List<MovieFileEntity> movieFileList = getSelectedItem();
		if(movieFileList != null && !movieFileList.isEmpty()) {
			amPartService.showPart(mPart, movieFileList.get(0), false);
			if(getMediaType() == MediaType.TV && movieFileList.size() == 1) {
				MovieFileEntity selEntity = movieFileList.get(0);
				// 시즌의 경우 에피소드 리스트를 자동으로 띄운다.
				if(selEntity.isGroup()) {
					amPartService.showPart("com.brametix.movie.partdescriptor.EPFileTablePart", false);
				}
			}
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", movieFileList);
		}
	}

	/**
	 * Removes the row from dbList only; the gallery is not redrawn here.
	 */
	protected void removeDBList(FileTypeEntity entity) {
		dbList.remove(entity);
	}

	@Focus
	public void setFocus() {
		if(gallery.isDisposed()) return;
	}

	@Inject @Optional
	public void sortTypeChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/SORT_TYPE_CHANGE") SortType _sortType) {
		// The same sort type again is ignored; otherwise the current rows are only re-sorted and
		// redrawn, so with paging only the shown page is reordered.
		if(sortType == _sortType) return;
		sortType = _sortType;
		refresh();
	}

	private void test() {
		AppDescriptor.getInstance();
	}
	
	/**
	 * Shows duplicate results in place of the normal rows, one group per DuplicateEntity titled
	 * with its sequence number; dbList is left as it was. Items are added as leaves with Thumbnail
	 * view, so a double-click plays the file itself, and Year grouping still reverses the group
	 * order.
	 */
	@Inject @Optional
    public void duplicateFindEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE") List<DuplicateEntity> dupList) {
	    galleryClear();
		mPart.setLabel("중복파일 검사 결과");
		if(dupList.isEmpty()) {
			AMDialog.notify("알림", "영상 비교를 통한, 중복 영상을 찾을수 없습니다.");
			return;
		}
		// Generic types are erased at runtime, so the first element is checked before the list is
		// used as DuplicateEntity rows.
		if(!(dupList.get(0) instanceof DuplicateEntity)) {
			logger.debug("duplicateFindEvent error: "+dupList.get(0));
			return;
		}
		for(DuplicateEntity entity : dupList) {
			int gubun = entity.getSeq();
			GalleryItem group = null;
			if(groupingType == MovieGroupingType.Year) {
				group = new GalleryItem(gallery, SWT.NONE, 0);
			} else {
				group = new GalleryItem(gallery, SWT.NONE);
			}
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));
			Font boldFont = AMFonts.getDefaultBoldFont();
			group.setFont( boldFont );

			group.setText(gubun+" 중복 의심");
			group.setExpanded(true);
			addItemToGroup(group, entity.getDuplicatedList(), true, ImageViewType.Thumbnail);
		}
		gallery.redraw();
	}

}
