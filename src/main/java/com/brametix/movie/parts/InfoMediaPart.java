/*
 * Shows, and partly edits, the details of the media files selected elsewhere in the application.
 * It is an Eclipse e4 part built from four collapsible PGroup sections inside a vertically
 * scrolling composite. postConstruct builds every widget once. Selections arrive through the event
 * broker: receiveSelectedEntity turns MovieFileEntity, MovieEntity or IndexEntity input into the
 * shared mFileList, and dataLoading fills the widgets from its first entry, myFile. The rate,
 * region and media group combos write back to the database for each selected file and its group,
 * while chips and actor pictures open other parts through showMovieDBPart or showMovieFilePart,
 * chosen by isMovieDB.
 */
package com.brametix.movie.parts;

import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.model.type.PartGubunType;
import com.brametix.model.type.TransLangType;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.model.service.LangService;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.ws.translate.GoogleTranslater;
import com.brametix.ws.translate.TransData;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import com.brametix.ui.widgets.picture.Picture;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoMediaPart extends AMPart<MovieFileEntity> {
	/**
	 * Used for the debug trace when a label is cleaned and the error trace when an actor has no
	 * stored info.
	 */
	private static final Logger logger = LoggerFactory.getLogger(InfoMediaPart.class);
	
	@Inject private IAMPartService amPartService;
	@Inject private IEventBroker eventBroker;
	
	
	private Combo myRateCmb;
	private Combo mediaGroupCmb;
	private Text partNo_txt;
	private Combo partGubunCmb;
	private Chips makerChip;
	private Chips labelChip;
	private Text title_txt;
	private Text desc_txt;
	private Combo regionCmb;
	private Text releasedDate_txt;
	private Composite cateComp;
	private Composite myTagComp;
	private Composite videoLengthComp;
	private Chips videoLengthOrgChip;
	private Chips videoLengthFileChip;
	private Text path_txt;
	private Text size_txt;
	private Text codec_txt;
	private Text fileNameTxt;
	private Text date_txt;
	private Text regDate_txt;
	private Button refUrl_btn;
	private Text refLink_txt;
	private Button folderBtn;
	/**
	 * Current selection shared by loading and by the batch-edit listeners. dataLoading replaces
	 * this reference with its argument, and receiveSelectedEntity and refreshItem clear and refill
	 * it before reloading.
	 */
	private List<MovieFileEntity> mFileList = new ArrayList<MovieFileEntity>();
	/**
	 * First entry of mFileList after a non-empty load. It stays null until then, and translate
	 * returns early while it is null.
	 */
	private MovieFileEntity myFile;
	private org.eclipse.swt.widgets.Label maker_lbl;
	ScrolledComposite scrolledComposite;
	Composite comp;
	PGroup basicGroup;
	PGroup actorGroup;
	PGroup detailGroup;
	PGroup fileGroup;
	/**
	 * Maps the text shown on a category or tag chip back to the stored value. It is cleared on
	 * each load and filled for categories first and then tags, so a tag with the same display text
	 * overwrites a category's entry.
	 */
	HashMap<String, String> cateKorEngHash = new HashMap<String, String>();
	/**
	 * True only while the selection came in as MovieEntity objects. It picks the navigation target
	 * for chip and actor clicks, keeps the file-extension icon off, and skips filling the file
	 * section.
	 */
	boolean isMovieDB = false;
	
	@Inject
	public InfoMediaPart() {
	}

	/**
	 * Builds the whole widget tree once. The sections are created before setContent so the
	 * scrolled composite measures a complete content composite.
	 */
	@PostConstruct
	public void postConstruct(Composite parent) {

		mPart.setLabel(MovieMessages.Media_info);
		this.setPartID("com.brametix.movie.partdescriptor.InfoMediaPart");
		parent.setLayout(new FillLayout());

		// Only vertical scrolling is requested and horizontal expansion is on, so the content
		// width follows the viewport and the RowLayout wraps sections into new rows instead of
		// scrolling sideways.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		RowLayout scrolledLayout = new RowLayout();
		scrolledLayout.marginBottom = 0;
		scrolledLayout.marginTop = 0;
		scrolledLayout.marginHeight = 0;
		scrolledLayout.wrap = true;
		scrolledLayout.pack = true;
		scrolledLayout.justify = false;
		scrolledLayout.type = SWT.HORIZONTAL;
		scrolledComposite.setLayout(scrolledLayout);

		comp = new Composite(scrolledComposite, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginHeight = 0;
		rowLayout.wrap = true;
		rowLayout.pack = true;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		comp.setLayout(rowLayout);
		
		// Creation order sets the left-to-right order of the sections in the wrapping row layout:
		// basic, actors, detail, file.
		createSelction_basic(comp);
		
		createSelction_actor(comp);
 
		createSelction_detail(comp);
 

		createFileInfoSelction(comp);
		
		scrolledComposite.setContent(comp);

		// On each resize, the minimum size is recomputed for the current width. Narrowing the view
		// wraps more sections onto extra rows, which raises the minimum height and brings up the
		// vertical scrollbar.
		scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});
		scrolledComposite.layout(true);
	}

	/**
	 * Lays out label and value pairs in a 4-column grid, two pairs per row, so each label must be
	 * created right before its control. The media group and category values are filled later by
	 * dataLoading.
	 */
	protected final void createSelction_basic(Composite comp) {
		basicGroup = new PGroup(comp, SWT.SMOOTH);
		basicGroup.setFont(AMFonts.getSmallBoldFont());
		basicGroup.setText(MovieMessages.Basic_info);
		basicGroup.setImage(AMImages.Movie.getImage());
		basicGroup.setStrategy(new FormGroupStrategy(basicGroup));
		basicGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		basicGroup.setLayout(layout);
		
		org.eclipse.swt.widgets.Label partNo_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		partNo_lbl.setText("PNo");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(partNo_lbl);

		partNo_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(75, SWT.DEFAULT).grab(false, false).applyTo(partNo_txt);

		// 구분
		org.eclipse.swt.widgets.Label partNo2_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		partNo2_lbl.setText(MovieMessages.Gubun);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(partNo2_lbl);

		// Lists the PartGubunType names. Unlike the other combos, its listener re-reads only
		// myFile from the database by path and saves that single record.
		partGubunCmb = new org.eclipse.swt.widgets.Combo(basicGroup, SWT.READ_ONLY);
		for (PartGubunType gubun : PartGubunType.values()) {
			partGubunCmb.add(gubun.name());
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partGubunCmb);
		partGubunCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MovieFileEntity file = AMDB.getMovieFileDB().getMovieFile(myFile.getFilePath());
				if (file != null) {
					file.setPartGubun(partGubunCmb.getText());
					try {
						// The posted refresh event also reaches refreshItem in this part, which
						// reloads the view with just this file.
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(file);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", file);
					} catch (Exception ex) {
						ex.printStackTrace();
						// If the save throws, the combo goes back to the value stored on myFile
						// and the error is shown to the user.
						partGubunCmb.setText(myFile.getPartGubun());
						AMDialog.inform(ex.toString());
					}
				}
			}
		});
		
		// 상영시간
		org.eclipse.swt.widgets.Label lengthLabel = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		lengthLabel.setText(MovieMessages.Video_length);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lengthLabel);
		
		videoLengthComp = new Composite(basicGroup, SWT.NONE);
		// Two equal-width cells: the stored video length on the left and the length taken from the
		// file on the right.
		videoLengthComp.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).numColumns(2).create());
		videoLengthComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// Created with empty text. dataLoading sets the text or hides the chip.
		videoLengthOrgChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(129, 140, 143));
		videoLengthOrgChip.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());
		
		videoLengthFileChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(99, 107, 110));
		videoLengthFileChip.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());
		
		
		// 평가
		org.eclipse.swt.widgets.Label rateLbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		rateLbl.setText(MovieMessages.My_rate);;
		rateLbl.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(rateLbl);
		
		myRateCmb = new org.eclipse.swt.widgets.Combo(basicGroup, SWT.READ_ONLY);
		// Ratings run from 0 to 10. Every item is a plain integer, so the parse in the listener
		// gets a digit string once an item is chosen.
		String[] rateNoArr = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
		myRateCmb.setItems(rateNoArr);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(myRateCmb);
		myRateCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Confirmation is asked only when several files are selected; a single file is
				// saved without a prompt.
				if (mFileList.size() > 1 && !AMDialog.isConfirmed("선택된 모든 영상에 대해서, 내 평가 점수를 일괄 적용하시겠습니까 ? ") ) {
					return;
				}
				int myRate = Integer.parseInt(myRateCmb.getText());
				for (MovieFileEntity m : mFileList) {
					// Each selected file is expanded to its whole group, so the rate is written to
					// every file in that group. Each saved entity posts a refresh event.
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList(m);
					
					for ( MovieFileEntity entity : fileList ) {
						entity.setMyRate(myRate);
						AMDB.getMovieFileDB().updateMovieFileRate(entity);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}
			}
		});

		// Region
		org.eclipse.swt.widgets.Label regionlbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		regionlbl.setText(MovieMessages.Country);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(regionlbl);
		
		regionCmb = new org.eclipse.swt.widgets.Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(regionCmb);
		
		for ( NationType nation : NationType.majorCountryList()) {
			regionCmb.add(nation.toString());
		}
		
		regionCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same batch pattern as the rate combo. A failing update is printed and the loop
				// goes on with the next file, and no refresh event is posted.
				if (mFileList.size() > 1 && !AMDialog.isConfirmed("선택된 모든 영상에 대해서, 국가명을 일괄 적용하시겠습니까 ? ") ) {
					return;
				}
				String region = regionCmb.getText();
				for (MovieFileEntity m : mFileList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList(m);
					for ( MovieFileEntity entity : fileList ) {
						entity.setRegion(region);
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
		
		// 미디어 그룹
		org.eclipse.swt.widgets.Label lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		lbl.setText(MovieMessages.Media_group);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		mediaGroupCmb = new org.eclipse.swt.widgets.Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mediaGroupCmb);
		mediaGroupCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ( mFileList.size() > 1 && !AMDialog.isConfirmed ("선택된 모든 영상에 대해서, 미디어 그룹을 일괄 적용하시겠습니까 ? ")) {
					return;
				}
				String mediaGroup = mediaGroupCmb.getText();
				for (MovieFileEntity m : mFileList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList(m);
					for ( MovieFileEntity entity : fileList ) {
						entity.setMediaGroup(mediaGroup);
						try {
							// For adult media, the part number is re-derived from the new media
							// group by PartNoManager before saving. mediaType is whatever was last
							// assigned when the click happens.
							if ( mediaType == MediaType.Adult ) {
								String checkPartNo = PartNoManager.getInstance().getAdultPartNo(mediaGroup, entity.getPartNo());
								entity.setPartNo(checkPartNo);
								System.out.println(checkPartNo);
							}
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
				}
				
			}
		});
		
		// Maker / Studio / Director
		maker_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.RIGHT);
		maker_lbl.setText("Studio");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(maker_lbl);
		
		// The "Maker" data tag marks this chip's kind for the popup-menu handler. On click, the
		// chip text is resolved to the stored studio record by name before navigating.
		makerChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(125, 113, 163));
		makerChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).create());
		makerChip.setData("Maker");
		makerChip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Chips chips = (Chips) e.widget;
				if (!Utils.isEmpty(chips.getText())) {
					StudioEntity entity = new StudioEntity(chips.getText());
					entity = AMDB.getStudioDB().getStudioByMaker(entity.getStudioName());
					if (isMovieDB) {
						showMovieDBPart(entity);
					} else {
						showMovieFilePart(entity);
					}
				}
			}
		});
		
		
		// Label / Collection / Series

		mediaType = AMPropService.getInstance().getMediaType();
		MediaType labelMediaType = MediaType.Adult; 
		
		// Label
		org.eclipse.swt.widgets.Label label_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		label_lbl.setText(MovieMessages.Label);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(label_lbl);

		labelChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(193, 87, 0));
		labelChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).create());
		// Tags the chip as a label chip. Any tag other than "Maker" is treated as a series by the
		// popup-menu handler.
		labelChip.setData("Label");
		labelChip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Chips chips = (Chips) e.widget;
				if (!Utils.isEmpty(chips.getText())) {
					// The label is opened as a series entity with the Adult media type, whatever
					// the current media type is.
					SeriesEntity entity = new SeriesEntity(chips.getText());
					entity.setMediaType(MediaType.Adult.name());
					if (isMovieDB) {
						showMovieDBPart(entity);
					} else {
						showMovieFilePart(entity);
					}
				}
			}
		});

		// MyTag
		MediaType myTagMediaType = MediaType.Adult; 
		
		org.eclipse.swt.widgets.Label myTag_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		myTag_lbl.setText("MyTag");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(myTag_lbl);

		// Holds one chip per user tag. The chips are rebuilt on each load.
		myTagComp = new Composite(basicGroup, SWT.NONE);
		RowLayout myTagLayout = new RowLayout();
		myTagLayout.wrap = true;
		myTagLayout.center = true;
		myTagLayout.spacing = 2;
		myTagLayout.pack = true;
		myTagComp.setLayout(myTagLayout);
		myTagComp.setLayoutData(GridDataFactory.fillDefaults().hint(140, SWT.DEFAULT).grab(true, false).create());		

				
		// 발매일
		org.eclipse.swt.widgets.Label releasedDate_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		releasedDate_lbl.setText(MovieMessages.Released_date);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(releasedDate_lbl);

		releasedDate_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(releasedDate_txt);

		// Category
		org.eclipse.swt.widgets.Label cate_lbl = new org.eclipse.swt.widgets.Label(basicGroup, SWT.NONE);
		cate_lbl.setText(MovieMessages.Category);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(cate_lbl);

		// Spans the remaining three grid columns so the category chips can wrap across the rest of
		// the row.
		cateComp = new Composite(basicGroup, SWT.NONE);
		RowLayout cateLayout = new RowLayout();
		cateLayout.wrap = true;
		cateLayout.center = true;
		cateLayout.spacing = 2;
		cateLayout.pack = true;
		cateComp.setLayout(cateLayout);
		cateComp.setLayoutData(GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).span(3, 1).create());		
	}
	
	
	/**
	 * Creates an empty 3-column group. The actor pictures and placeholder cells are created and
	 * disposed on every load.
	 */
	protected final void createSelction_actor(Composite comp) {
		// -------- 배우 ---------

		actorGroup = new PGroup(comp, SWT.SMOOTH);
		actorGroup.setFont(AMFonts.getSmallBoldFont());
		actorGroup.setText(MovieMessages.Starring);
		actorGroup.setImage(AMImages.Actor.getImage());
		actorGroup.setStrategy(new FormGroupStrategy(actorGroup));
		actorGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		actorGroup.setLayout(layout);
	}

	/**
	 * Fixed 500-pixel-wide section. The title and description are read-only, and translate can
	 * replace their text.
	 */
	protected final void createSelction_detail(Composite comp) {
		
		detailGroup = new PGroup(comp, SWT.SMOOTH);
		detailGroup.setFont(AMFonts.getSmallBoldFont());
		detailGroup.setText(MovieMessages.Title_desc);
		detailGroup.setImage(AMImages.Movie.getImage());
		detailGroup.setStrategy(new FormGroupStrategy(detailGroup));
		detailGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		detailGroup.setLayout(layout);
		
		RowData rowData = new RowData();
		rowData.width = 500;
		detailGroup.setLayoutData(rowData);
		
		// Title
		title_txt = new Text(detailGroup, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 45).span(2, 1).applyTo(title_txt);

		// Description
		desc_txt = new Text(detailGroup, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 75).span(2, 1).applyTo(desc_txt);

		// Reference Url
		refUrl_btn = new Button(detailGroup, SWT.NONE);
		refUrl_btn.setText(MovieMessages.Link);
		refUrl_btn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(refUrl_btn);
		// Opens the link text with the platform's default handler. An empty field does nothing.
		refUrl_btn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			String url = refLink_txt.getText();
			if (!Utils.isEmpty(url)) {
				Program.launch(url);
			}
		}));
		// Starts disabled; dataLoading enables it only when a URL is shown.
		refUrl_btn.setEnabled(false);

		refLink_txt = new Text(detailGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refLink_txt);

	}
	
	/**
	 * Fixed 260-pixel-wide section with a 4-column grid: the file name spans the full row, the
	 * folder button plus the 3-column path make the next row, then codec, size with date, and
	 * registration date.
	 */
	protected final void createFileInfoSelction(Composite comp) {
		
		fileGroup = new PGroup(comp, SWT.SMOOTH);
		fileGroup.setFont(AMFonts.getSmallBoldFont());
		fileGroup.setText(MovieMessages.File_info);
		fileGroup.setStrategy(new FormGroupStrategy(fileGroup));
		fileGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		fileGroup.setLayout(layout);
		
		RowData rowData = new RowData();
		rowData.width = 260;
		fileGroup.setLayoutData(rowData);
		
		fileNameTxt = new Text(fileGroup, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).hint(SWT.DEFAULT, 45).applyTo(fileNameTxt);

		
		folderBtn = new Button(fileGroup, SWT.NONE);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(folderBtn);
		
		// The button's data holds the directory path set by dataLoading. It is opened with the
		// operating system's default program.
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			String filePath = (String)folderBtn.getData();
			if ( !Utils.isEmpty(filePath)) {
				Program.launch(filePath);
			}
		}));
		
		path_txt = new Text(fileGroup, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(path_txt);
		
		// Codec
		Label codec_lbl = new Label(fileGroup, SWT.NONE);
		codec_lbl.setText(MovieMessages.Codec);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(codec_lbl);

		codec_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3,1).applyTo(codec_txt);
		
		// Size
		Label size_lbl = new Label(fileGroup, SWT.NONE);
		size_lbl.setText(MovieMessages.Size);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(size_lbl);

		size_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(size_txt);
		
		
		Label lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("Date");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		date_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(date_txt);
		
		// RegDate
	
		lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("등록일");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		regDate_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(regDate_txt);
		
	}

	/**
	 * Builds a popup with one "view all media" item. It reads the chip's kind tag and text:
	 * "Maker" becomes a studio search and anything else a series search, both opened through
	 * showMovieDBPart. Empty text does nothing.
	 */
	private Menu getMakerPopupMenu(Chips makerOrLabel) {
		Menu popupMenu = new Menu(makerOrLabel);

		MenuItem allViewItem = new MenuItem(popupMenu, SWT.NONE);
		allViewItem.setImage(AMImages.All_Search_Media.getImage());
		allViewItem.setText(MovieMessages.All_view_media);
		allViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Chips chip = (Chips) e.widget;
				String type = (String) chip.getData();

				String maker = chip.getText();
				if (Utils.isNotEmpty(maker)) {
					if ("Maker".equals(type)) {
						StudioEntity entity = new StudioEntity();
						entity.setStudioName(maker);
						showMovieDBPart(entity);
					} else {
						SeriesEntity entity = new SeriesEntity();
						entity.setSeries(maker);
						showMovieDBPart(entity);
					}
				}
			}
		});
		return popupMenu;
	}

	/**
	 * Popup for one actor picture, whose data holds the stored actor name. It offers viewing all
	 * of the actor's media, registering the actor as a favourite, and copying the name.
	 */
	private Menu getActorPopupMenu(Picture actorBtn) {
		Menu popupMenu = new Menu(actorBtn);

		MenuItem allViewItem = new MenuItem(popupMenu, SWT.NONE);
		allViewItem.setImage(AMImages.All_View_Actor_Media.getImage());
		allViewItem.setText(MovieMessages.All_view_media);
		allViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();
				// Looks the actor up in MediaDB. If the actor is not found, a minimal entity is
				// built from the name and the current file's media type so the search can still
				// run.
				ActorEntity actor = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.MediaDB);
				if ( actor == null ) {
					actor = new ActorEntity();
					actor.setEntType(myFile.getMediaType());
					actor.setEntId(actorName);
					actor.setEntName(actorName);
				}
				showMovieDBPart(actor);
				
			}
		});

		MenuItem favItem = new MenuItem(popupMenu, SWT.NONE);
		favItem.setImage(AMImages.StarYellow_High.getImage());
		favItem.setText(MovieMessages.Regist_fav_actor);
		favItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();
				
				if ( !AMDialog.isConfirmed(MovieMessages.Do_you_regist_fav_actor) ) {
					return;
				}
				
				try {
					// Favourite registration works on the AMDB copy, and a myRate above 0 marks a
					// favourite. For example, a stored rate of 3 shows "already registered", while
					// 0 is raised to 1 and saved.
					ActorEntity dbEntity = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
					if ( dbEntity == null ) {
						MediaType mediaType = AMPropService.getInstance().getMediaType();
						// If the actor is not in AMDB, the MediaDB record is copied in with its
						// image downloaded from its URL. If neither database has the actor, a new
						// entity with the flag "BRAMETIX" is inserted; both paths insert with rate
						// 1.
						dbEntity = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.MediaDB);
						if ( dbEntity != null ) {
							byte[] actorImg = ImageUtil.getImage(dbEntity.getEntImageUrl());
							dbEntity.setEntImage(actorImg);
							dbEntity.setEntType(mediaType.name());
							dbEntity.setMyRate(1);
							AMDB.getEntDB().insertEntity(dbEntity, IDBConnection.DBType.AMDB);							
						} else {
							dbEntity = new ActorEntity();
							dbEntity.setEntType(mediaType.name());
							dbEntity.setEntName(actorName);
							dbEntity.setEntId(actorName);
							dbEntity.setFlag("BRAMETIX");
							dbEntity.setMyRate(1);
							AMDB.getEntDB().insertEntity(dbEntity, IDBConnection.DBType.AMDB);
						}
						AMDialog.inform(MovieMessages.Operation_completed);
					} else {
						if ( dbEntity.getMyRate() > 0 ) {
							AMDialog.inform(MovieMessages.Actors_already_registered);
						} else {
							dbEntity.setMyRate(1);
							AMDB.getActorDB().updateActorRate(dbEntity);
							AMDialog.inform(MovieMessages.Operation_completed);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AMDialog.inform(ex.toString());
				}
			}
		});
		
		
		MenuItem copyItem = new MenuItem(popupMenu, SWT.NONE);
		copyItem.setImage(AMImages.Copy_Text.getImage());
		copyItem.setText("Copy Name");
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();
				StringSelection stringSelection = new StringSelection(actorName);
				// Uses the AWT system clipboard rather than an SWT one. A null owner means no
				// notice is sent when the contents are replaced.
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents(stringSelection, null);
			}
		});
		

		return popupMenu;
	}

	/**
	 * A null entity or MovieDB mode always gives the folder icon. Otherwise the icon comes from
	 * the file extension, falling back to the folder when there is none.
	 */
	private Image getFileIconImage(MovieFileEntity entity) {
		if (entity == null) {
			return AMImages.Folder.getImage();
		}
		Image iconImg = null;
		if (!isMovieDB) {
			iconImg = AMImages.getFileExtIcon(entity.getFileExt());
		}
		if (iconImg == null) {
			iconImg = AMImages.Folder.getImage();
		}
		
		return iconImg;
	}
	
	/**
	 * Fills every widget from the first file of the list. The combo texts for rate, media group
	 * and region are set only when exactly one file is loaded, so a multi-selection leaves them as
	 * they were.
	 */
	private void dataLoading(List<MovieFileEntity> fileEntities) {
		
		
		// An empty list returns before any widget changes, so the previous file stays on screen.
		mFileList = fileEntities;
		if (mFileList.isEmpty()) {
			return;
		}
		myFile = mFileList.get(0);
		cateKorEngHash.clear();
		Image fileIconImg = getFileIconImage(myFile);
		fileGroup.setImage(fileIconImg);
		fileGroup.redraw();
		try {
			if (myFile != null) {
				mediaType = AMPropService.getInstance().getMediaType();
				// The maker chip is labelled as a studio for adult media and as a director
				// otherwise.
				if (mediaType == MediaType.Adult) {
					maker_lbl.setText("Studio");
				} else {
					maker_lbl.setText(MovieMessages.Director);
				}
				
				// myRate
				if ( mFileList.size() == 1 )  {
					myRateCmb.setText(String.valueOf(myFile.getMyRate()));
				}
				
				// videoLength
				if (myFile.getVideoLength() != 0) {
					// Integer division by 60 drops the remainder. For example, a stored 5430 shows
					// as 90 followed by the minute suffix, and 0 hides the chip.
					videoLengthOrgChip.setText(myFile.getVideoLength() / 60 + MovieMessages.Minute);
					videoLengthOrgChip.setVisible(true);
					videoLengthOrgChip.redraw();
					
				} else  {
					videoLengthOrgChip.setVisible(false);
				}

				if (myFile.getVideoLengthFile() != 0) {
					videoLengthFileChip.setText(myFile.getVideoLengthFile() / 60 + MovieMessages.Minute);
					videoLengthFileChip.setImage(fileIconImg);
					videoLengthFileChip.setVisible(true);
					videoLengthFileChip.redraw();
					
				} else  {
					videoLengthFileChip.setVisible(false);
				}
				// Both chips may have changed text or visibility, so the cell is laid out again
				// and packed to its new width.
				videoLengthComp.layout(true,true);
				videoLengthComp.pack();
				
				// partNo
				if ( myFile.isForceSync()) {
					partNo_txt.setText("강제 싱크 처리됨");
				} else {
					partNo_txt.setText(myFile.getPartNo());	
				}
				
				partGubunCmb.setText(myFile.getPartGubun());

				// maker 
				if ( Utils.isNotEmpty(myFile.getMaker())) {
					makerChip.setVisible(true);
					makerChip.setText(myFile.getMaker());
				} else {
					makerChip.setText("");
					makerChip.setVisible(false);
				}
				makerChip.redraw();
				makerChip.pack();
				
				// label
				String label = myFile.getLabel();
				if( Utils.isNotEmpty(label) ) {
					// A yyyy-mm-dd date anywhere in the label counts as bad data. For example,
					// "2019-04-12 Set" triggers the database-wide label cleanup and hides the
					// chip, while "S1" is shown as-is.
					Pattern p = Pattern.compile("[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}");
					Matcher m = p.matcher(label);
					if (m.find()) {
						logger.debug("Label All fix : " +label + " -> blank");
						// 라벨에 날자 형식이 들어 있으면, 부정확된 데이터로 판단하고 일괄 Cleansing.
						AMDB.getMovieFileDB().updateLabelClean();
						myFile.setLabel("");
						labelChip.setText("");
						labelChip.setVisible(false);
					} else {
						labelChip.setVisible(true);
						labelChip.setText(myFile.getLabel());	
					}
				} else {
					labelChip.setText("");
					labelChip.setVisible(false);
				}
				labelChip.redraw();
				labelChip.pack();
				

				
				
				
				// title & desc
				title_txt.setText(myFile.getTitle());
				desc_txt.setText(myFile.getDesc());
				
				// Items are rebuilt on each load: the adult list or the general list, each ending
				// with General. The adult branch also sets its text even when several files are
				// selected.
				mediaGroupCmb.removeAll();
				String fileMediaType = myFile.getMediaType();
				if ( MediaType.Adult.name().equals(fileMediaType) ) {
					
					mediaGroupCmb.add(MediaGroupType.Censored.name());
					mediaGroupCmb.add(MediaGroupType.MosaicRemoved.name());
					mediaGroupCmb.add(MediaGroupType.UnCensored.name());
					mediaGroupCmb.add(MediaGroupType.UnCensoredLeaked.name());
					mediaGroupCmb.add(MediaGroupType.Gravia.name());
					mediaGroupCmb.add(MediaGroupType.General.name());
					mediaGroupCmb.setText(myFile.getMediaGroup());
					
				} else {		
					mediaGroupCmb.add(MediaGroupType.Movie.name());
					mediaGroupCmb.add(MediaGroupType.TV.name());
					mediaGroupCmb.add(MediaGroupType.Drama.name());
					mediaGroupCmb.add(MediaGroupType.Entertainment.name());
					mediaGroupCmb.add(MediaGroupType.Documentary.name());
					mediaGroupCmb.add(MediaGroupType.General.name());
				}
				if ( mFileList.size() == 1 ) {
					mediaGroupCmb.setText(myFile.getMediaGroup());	
				}
				

				// Region
				regionCmb.removeAll();				
				for ( NationType nation : NationType.majorCountryList()) {
					regionCmb.add(nation.toString());
				}
				// A region that matches no known country name is appended so the read-only combo
				// can show it. SWT's setText on a read-only combo only selects text that matches
				// an existing item.
				if ( NationType.toEnumByKorName(myFile.getRegion()) == null ) {
					regionCmb.add(myFile.getRegion());
				}
				
				if ( mFileList.size() == 1 ) {
					regionCmb.setText(myFile.getRegion());	
				}
				releasedDate_txt.setText(myFile.getReleasedDate());

				// -------- 배우 ----------
				for (Control c : actorGroup.getChildren()) {
					c.dispose();
				}
				List<String> actorList = myFile.getEntNameList();
				String groupActorTxt = MovieMessages.Actor;
				// With no actors, two invisible placeholder buttons the size of a picture keep the
				// group's height, and the title gets "(Unknown)". Otherwise the count is appended,
				// for example "(3)" for three actors.
				if (actorList.size() <= 0) { 
					groupActorTxt += " (Unknown)";
					for ( int k = 0; k < 2; k++) {
						Button actorBtn = new Button(actorGroup, SWT.NONE);
						GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);	
						actorBtn.setVisible(false);
					}

				} else {
					groupActorTxt += " (" + actorList.size() + ")";
				}
				actorGroup.setText(groupActorTxt);

				String lang = AMPropService.getInstance().getString(PropType.Lang_EntName);
				
				// One batch lookup from AMDB, keyed by name. A name without a stored record gets a
				// bare entity and an error log entry, and still gets a picture.
				Map<String, ActorEntity> actHash = AMDB.getActorDB().getActorInfoList(actorList, IDBConnection.DBType.AMDB);
				for (String entName : actorList) {
					ActorEntity ent = actHash.get(entName);
					if ( ent == null ) {
						ent = new ActorEntity(entName);
						logger.error("actor is null : [" + entName + "]"); 
					}
					Picture actorBtn = new Picture(actorGroup, SWT.NONE);
					actorBtn.setBorderWidth(1);
					actorBtn.setBorderColor(AMColor.COLOR_DARK_GRAY);
					actorBtn.setCornerRadius(3);
					
					// The tooltip starts with the name and appends each non-empty detail, for
					// example "Name, BirthDay:…, Height:…".
					String toolTip = ent.getEntName();
					if ( !Utils.isEmpty(ent.getBirthDate())) {
						toolTip += ", BirthDay:"+ent.getBirthDate(); 
					}

					if ( !Utils.isEmpty(ent.getBodySize())) {
						toolTip += ", Body:"+ent.getBodySize(); 
					}
					
					if ( !Utils.isEmpty(ent.getHeight())) {
						toolTip += ", Height:"+ent.getHeight(); 
					}
					actorBtn.setToolTipText(toolTip);
					actorBtn.setForeground(AMColor.COLOR_BLUE);
					GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);

					
					if ( Utils.isEmpty(ent.getRefUrl()) && Utils.isNotEmpty(myFile.getPartNo()) && ( MediaType.Movie.name().equals(fileMediaType) || MediaType.TV.name().equals(fileMediaType) ) ) {
						PartNoManager.getInstance().isNaverPartNoMovie(myFile.getPartNo());
					}
					
					// Without a stored photo, the blank actor icon is turned into bytes, and the
					// temporary Image is disposed right after conversion.
					byte[] entImage = ent.getEntImage();
					if ( entImage == null ) {
						Image blankImg = AMImages.Actor_None.getDescriptor().createImage();
						entImage = ImageUtil.byteFromImageData(blankImg.getImageData());
						blankImg.dispose();
					}
					
					// With the Korean language preference and a Korean name on file, the picture
					// shows the Korean name. The click data further down still uses the stored
					// name.
					if (LanguageType.isKorean(lang) && Utils.isNotEmpty(ent.getEntNameKor())) {
						entName = ent.getEntNameKor();
					}
					
					// Draws the name onto the photo at 73 by 70 pixels, just inside the 75 by 72
					// cell hint.
					byte[] imgData = ImageUtil.imageWriteText(entImage, entName, 73, 70);
					try {
						
						Image actImg = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
						actorBtn.setImage(actImg);
						
						// The picture owns this Image, which is freed when the picture is disposed
						// at the next load or when the part closes.
						actorBtn.addDisposeListener(new DisposeListener(){

							@Override
							public void widgetDisposed(DisposeEvent e) {
								if ( actImg != null && !actImg.isDisposed()) {
									actImg.dispose();	
								}
								
							}
						});							
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					actorBtn.setData(ent.getEntName());
					actorBtn.addMouseListener(new MouseListener() {
						public void mouseUp(MouseEvent e) {
						}

						// Navigates on mouse press. The actor is looked up in AMDB on each click,
						// with a bare entity built from the name when there is none.
						public void mouseDown(MouseEvent e) {
							Picture p = (Picture) e.getSource();
							String actorName = (String) p.getData();
							if (!Utils.isEmpty(actorName)) {
								ActorEntity actor = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
								if ( actor == null ) {
									actor = new ActorEntity(actorName);
									actor.setEntName(actorName);;
								}
								
								if ( isMovieDB )  {
									showMovieDBPart(actor);									
								} else {
									showMovieFilePart(actor);
								}
							}
						}

						public void mouseDoubleClick(MouseEvent e) {
						}
					});
					actorBtn.setMenu(getActorPopupMenu(actorBtn));
				}
				
				// A single actor gets one invisible placeholder beside it, matching the width of
				// the zero-actor case.
				if ( actorList.size()==1 ) {
					Button actorBtn = new Button(actorGroup, SWT.NONE);
					GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);	
					actorBtn.setVisible(false);
				}

				// category
				for (Control c : cateComp.getChildren()) {
					c.dispose();
				}
				String categoryLang = AMPropService.getInstance().getString(PropType.Lang_Category);
				// Shared by all category chips of this load. In Korean mode the chip text is
				// mapped back to the stored category through cateKorEngHash; otherwise the text is
				// used directly, and the category type comes from the current mediaType.
				SelectionAdapter mySelectionAdapter = new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Chips cateChip = (Chips) e.widget;
						String langCate = cateChip.getText();

						if (LanguageType.isKorean(categoryLang)) {
							langCate = cateKorEngHash.get(langCate);
						}
						if (Utils.isNotEmpty(langCate)) {
							CategoryEntity entity = new CategoryEntity(langCate);
							entity.setCategoryType(mediaType.name());
							if (isMovieDB) {
								showMovieDBPart(entity);
							} else {
								showMovieFilePart(entity);
							}
						}
					}
				};

				List<String> cateList = myFile.getCategoryList();
				if (!cateList.isEmpty()) {
					for (String cate : cateList) {
						String langCate = cate;

						if (LanguageType.isKorean(categoryLang)) {
							langCate = LangService.getInstance().getCategoryKorName(cate);
						}
						// Filled in every language mode. Outside Korean mode the entry maps the
						// name to itself.
						cateKorEngHash.put(langCate, cate);

						Chips cateChip = NebulaHelper.createGeneralBtnChips(cateComp, langCate, null, AMColor.getColor(3, 120, 213));
						cateChip.addSelectionListener(mySelectionAdapter);
					}
				}

				// mytag
				for (Control c : myTagComp.getChildren()) {
					c.dispose();
				}
				// Tag clicks always resolve through cateKorEngHash, which has an entry for every
				// tag chip, and always open the file gallery with the entity marked as a tag.
				SelectionAdapter myTagSelectionAdapter = new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Chips myTagChip = (Chips) e.widget;
						String korCate = myTagChip.getText();
						String engCate = cateKorEngHash.get(korCate);
						if (Utils.isNotEmpty(engCate)) {
							CategoryEntity entity = new CategoryEntity(engCate);
							entity.setMyTagType(true);
							showMovieFilePart(entity);
						}
					}
				};
				
				List<String> myTagList = myFile.getMyTagList();
				if (!myTagList.isEmpty()) {
					for (String tag : myTagList) {
						String korCate = tag;
						if (LanguageType.isKorean(categoryLang)) {
							korCate = LangService.getInstance().getCategoryKorName(tag);
						}
						cateKorEngHash.put(korCate, tag);

						Chips tagChip = NebulaHelper.createGeneralBtnChips(myTagComp, korCate, null, AMColor.getColor(77, 132, 29));
						tagChip.addSelectionListener(myTagSelectionAdapter);
					}
				}
				
				folderBtn.setData(myFile.getDirPath());
				
				date_txt.setText(myFile.getFileDate());
				path_txt.setText(myFile.getDirPath());
				regDate_txt.setText(myFile.getRegDate());
				
				// File details are filled only in file mode. Virtual files hide the whole section
				// instead.
				if (!isMovieDB) {
					
					if ( myFile.isVirtual()) {
						fileGroup.setVisible(false);
					} else {
						fileGroup.setVisible(true);	
						size_txt.setText(FileUtil.getHumanSize(myFile.getFileSize()));
						codec_txt.setText(myFile.getCodec());
						fileNameTxt.setText(myFile.getFileFullName());						
					}
				}

				// A null reference URL is treated as empty, and adult media never shows a link,
				// which leaves the button disabled.
				String url = (myFile.getRefUrl() == null) ? "" : myFile.getRefUrl();
				
				if ( mediaType == MediaType.Adult ) {
					url = "";
				}
				
				if (Utils.isNotEmpty(url)) {
					refUrl_btn.setEnabled(true);
					refLink_txt.setText(url);
				} else {
					refUrl_btn.setEnabled(false);
					refLink_txt.setText("");
				}
				
				// The rebuilt groups are laid out and packed before refreshHeights, so the scroll
				// minimum reflects the new content height.
				actorGroup.layout(true);
				actorGroup.pack();
				
				cateComp.layout(true, true);
				myTagComp.layout(true,true);
				comp.pack();
				
				refreshHeights();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Auto Translate
		boolean isAutoTranslate = AMPropService.getInstance().isAutoTranslate();
		if ( isAutoTranslate ) {
			translate(true);
		}
	}
	
	/**
	 * Same calculation as the resize listener, run after content changes that a resize would not
	 * trigger.
	 */
	private void refreshHeights() {
		Rectangle r = scrolledComposite.getClientArea();

		scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
		
	}

	/**
	 * Answers the refresh topic posted by this part's combos and by others. It narrows the
	 * selection to the posted file and reloads, so a batch edit ends with one file shown.
	 */
	@Inject
	@Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieFileEntity movieFile) {
		if (movieFile != null) {
			mFileList.clear();
			mFileList.add(movieFile);
			
			dataLoading(mFileList);
		}

	}
	
	public MovieFileEntity getMovieFile() {
		return myFile;
	}

	/**
	 * Tags the entity with this part's id as the event source, opens the table or gallery MovieDB
	 * part according to the display preference, and then posts the entity on the all-data-loading
	 * topic for that part to pick up.
	 */
	private void showMovieDBPart(AMEntity selectedItem) {
		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");

		if (AMPropService.getInstance().getMediaDisplayType() == MediaDisplayType.Table) {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Table", false);
		} else {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Gallery", false);
		}
		eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", selectedItem);
	}

	private void showMovieFilePart(AMEntity selectedItem) {
		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");

		// The file gallery id gets an ":info" suffix, so navigation from here uses a separate
		// gallery instance.
		String partDescId = PartsHelper.convertDisplayPartId("com.brametix.movie.partdescriptor.moviefile.Gallery") + ":" + "info";
		
		MPart part = amPartService.onlyShowPart(partDescId, true);
		
		// The entity is sent directly and the part is pinned only when the shown part's object is
		// an AMPart.
		if ( part.getObject() instanceof AMPart ) {
			((AMPart)part.getObject()).sendEntity(selectedItem);
			
			// fixedPart 설정.
			PartsHelper.setFixedPart(part);			
		}
	}

	@Override
	public void refresh() {
	}
	
	/**
	 * Entry point for sub-entity selections. It is handled the same way as a main selection.
	 */
	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {		
		receiveSelectedEntity(entityList);
	}
	
	/**
	 * The type of the first element decides how the whole list is converted, and every element is
	 * cast to that type. An empty list is ignored, a disposed actor group means the part is gone,
	 * and any other type clears mFileList without reloading.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {		
		if ( entityList.isEmpty() ) {
			return;
		}
		
		if ( actorGroup.isDisposed() ) {
			return;
		}
		mFileList.clear();

		// entity 타입에 따른.... 
		Object inputEntity = entityList.get(0);
		if ( inputEntity instanceof MovieFileEntity ) {
			isMovieDB = false;
			fileGroup.setVisible(true);
			entityList.stream().forEach(m -> mFileList.add((MovieFileEntity)m));
			dataLoading(mFileList);
			
		} else if ( inputEntity instanceof MovieEntity ) {
			// Movie records are copied field by field into fresh MovieFileEntity objects with no
			// file path, so the file section is hidden and navigation targets the MovieDB parts.
			isMovieDB = true;
			fileGroup.setVisible(false);
			entityList.stream().forEach(m -> {
				MovieFileEntity mFile = new MovieFileEntity();
				MovieEntity mv = (MovieEntity)m;
				mFile.setCategory(mv.getCategory());
				mFile.setMediaType(mv.getMediaType());
				mFile.setMediaGroup(mv.getMediaGroup());
				mFile.setTitle(mv.getTitle());
				mFile.setPartNo(mv.getPartNo());
				mFile.setDirector(mv.getDirector());
				mFile.setCover(mv.getCover());
				mFile.setEntName(mv.getEntName());
				mFile.setMaker(mv.getMaker());
				mFile.setLabel(mv.getLabel());
				mFile.setCoverUrl(mv.getCoverUrl());
				mFile.setMyRate(mv.getMyRate());
				mFile.setRegion(mv.getRegion());
				mFile.setReleasedDate(mv.getReleasedDate());
				mFile.setRefUrl(mv.getRefUrl());
				mFileList.add(mFile);
			});
			dataLoading(mFileList);
			
		} else if ( inputEntity instanceof IndexEntity ) {
			isMovieDB = false;
			fileGroup.setVisible(true);
			entityList.stream().forEach(m -> {
				// Index entries are resolved to stored files by path, and unknown paths are
				// skipped. If none resolve, dataLoading returns on the empty list.
				MovieFileEntity mEntity = AMDB.getMovieFileDB().getMovieFile(((IndexEntity)m).getFilePath());
				if ( mEntity != null ) {
					mFileList.add(mEntity);
				}
			});
			dataLoading(mFileList);
		}
		

	}
	

	/**
	 * Disposes the actor group, and with it the actor pictures and their images, if the widget
	 * tree has not already done so.
	 */
	@PreDestroy
	public void infoMediaPart_PreDestroy() {
		if (!actorGroup.isDisposed()) {
			actorGroup.dispose();
		}
	}

	public void indexEntityPlay(IndexEntity indexEntity) {
	}
	

	/**
	 * Lets another part switch the translation on or off for the current file.
	 */
	@Inject
	@Optional
	public void eventAutoTranslate(@UIEventTopic("TOPIC_BRAMETIX/AUTO_TRANSLATE") boolean auto) {
		translate(auto);
	}
	
	
	/**
	 * With auto off, the stored title and description are restored. With auto on, nothing happens
	 * if both are empty or either already contains Hangul. Otherwise the non-empty texts are sent
	 * for translation into Korean from an auto-detected source, and each result is looked up by
	 * its original text and shown only when non-empty. For example, an English title with an empty
	 * description sends only the title.
	 */
	public void translate(boolean auto) {
		
		if ( myFile == null ) {
			return;
		}
		if ( !auto) {
			title_txt.setText(myFile.getTitle());
			desc_txt.setText(myFile.getDesc());
			return;
		}
		
		try {

			TransData td = new TransData();
			
			String title = myFile.getTitle();
			String desc = myFile.getDesc();
			
			if ( Utils.isEmpty(title) && Utils.isEmpty(desc) ) {
				return;
			}
			if ( PatternUtil.isIncludeHangul(title)) {
				return;
			}
			if ( PatternUtil.isIncludeHangul(desc)) {
				return;
			}			
			
			if ( Utils.isNotEmpty(title) ) {
				td.addText(title);				
			}
			if ( Utils.isNotEmpty(desc) ) {
				td.addText(desc);	
			}
			
			td.setFromLang(TransLangType.AUTO);
			td.setToLang(TransLangType.KOREAN);
			
			
			GoogleTranslater google = new GoogleTranslater();
			td = google.translate(td);
			
			String tTitle = td.getTranslatedText(title);
			if ( Utils.isNotEmpty(tTitle)) {
				title_txt.setText(tTitle);
			}			
			
			String tDesc = td.getTranslatedText(desc);
			if ( Utils.isNotEmpty(tDesc)) {
				desc_txt.setText(tDesc);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
