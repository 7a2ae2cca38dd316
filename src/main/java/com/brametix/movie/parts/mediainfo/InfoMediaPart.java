/*
 * Shows details of the videos selected elsewhere in the application in four collapsible groups
 * placed side by side: basic info, cast, title and description, and file info. A selection arrives
 * on the sub-entity topic, and receiveSelectedEntity puts it into mEntityList. dataLoading then
 * fills every widget from the first entry and rebuilds the actor pictures, category chips and
 * collection chips on each call. Edits to rate, region, media group, subtitle and part division
 * are written to the database; the rate, subtitle and part-division edits also post the
 * entity-refresh topic, which refreshItem receives to reload the view. Actor, category, studio and
 * label chips open a part filtered by that item, and isMovieDB chooses a movie-database view or
 * the file gallery; collection chips always open the file gallery.
 */
package com.brametix.movie.parts.mediainfo;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.core.trans.GoogleTranslator;
import com.brametix.core.trans.TransResult;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.IMovieEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyGroupEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.service.LangService;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.model.type.PartGubunType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.dialog.AcotrTagDialog;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.core.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.picture.Picture;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.util.FileUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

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

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import com.brametix.nebula.chips.Chips;
import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 영상 정보를 보여주는 PART
 */
public class InfoMediaPart extends AMPart<MovieFileEntity> {
	private static final Logger logger = LoggerFactory.getLogger(InfoMediaPart.class);

	/**
	 * Used to bring the target gallery or table part to the front before an entity is sent to it.
	 */
	@Inject
	private IAMPartService amPartService;
	@Inject
	private IEventBroker eventBroker;

	/**
	 * Ten-star widget. Its selection listener writes the chosen star count to every file grouped
	 * with each selected file.
	 */
	private StarRating myRate;
	private Combo mediaGroupCmb;
	private Text partNo_txt;
	private Combo partGubunCmb;
	private Combo subTitleCmb;
	private Chips makerChip;
	private Chips labelChip;
	private Text title_txt;
	private StyledText desc_txt;
	private Combo regionCmb;
	private Text releasedDate_txt;

	private Composite cateComp;
	private Composite myGroupComp;

	private Composite videoLengthComp;
	/**
	 * Shows the length stored on the entity in whole minutes, and is hidden when that length is 0.
	 */
	private Chips videoLengthOrgChip;
	/**
	 * Shows the length measured from the file, or an unknown marker, and appears only for file
	 * entities.
	 */
	private Chips videoLengthFileChip;

	private Text path_txt;
	private Text size_txt;
	private Text codec_txt;
	private Text fileNameTxt;

	private Text date_txt;
	private Text regDate_txt;
	private Text uid_txt;

	private Button refUrl_btn;
	private Text refLink_txt;
	private Button folderBtn;

	/**
	 * Current selection. All batch edits iterate over it, but only its first element is displayed.
	 * refreshItem and receiveSelectedEntity clear and refill this same list instance before
	 * passing it to dataLoading.
	 */
	private List<IMovieEntity> mEntityList = new ArrayList<>();
	/**
	 * First element of mEntityList as of the last non-empty load. translate and the actor menu
	 * read it, so it keeps the previous entity when a load returns early.
	 */
	private IMovieEntity mEntity;
	private Label maker_lbl;

	ScrolledComposite scrolledComposite;
	Composite comp;
	PGroup basicGroup;
	PGroup actorGroup;
	PGroup detailGroup;
	PGroup fileGroup;

	/**
	 * Maps each category chip's displayed text back to the stored category name, so a click on a
	 * Korean-labelled chip can search by the original value. It is cleared at the start of every
	 * load.
	 */
	HashMap<String, String> cateKorEngHash = new HashMap<>();

	/**
	 * True while the selection came from the movie database rather than the file list. It chooses
	 * between showMovieDBPart and showMovieFilePart and suppresses file-extension icons.
	 */
	boolean isMovieDB = false;

	/**
	 * Create the part
	 */
	@Inject
	public InfoMediaPart() {

	}

	/**
	 * Create contents of the part
	 */
	@PostConstruct
	public void postConstruct(Composite parent) {
		mPart.setLabel(MovieMessages.Media_info);
		setPartID("com.brametix.movie.partdescriptor.InfoMediaPart");

		// The scrolled composite fills the part and scrolls only vertically; expanding
		// horizontally makes the content follow the part's width.
		parent.setLayout(new FillLayout());
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayout(new FillLayout());

		// All four groups are children of this one form-layout composite, and their FormData
		// attachments split the width at 30, 50 and 80 percent.
		comp = new Composite(scrolledComposite, SWT.None);
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 3;
		comp.setLayout(formLayout);
		comp.setBackgroundMode(SWT.INHERIT_DEFAULT);

		createSelction_basic(comp);
		createSelction_actor(comp);
		createSelction_detail(comp);
		createFileInfoSelction(comp);
		scrolledComposite.setContent(comp);
		// On every resize the minimum size is recomputed for the new width, so wrapped rows get
		// their real height and the vertical scrollbar appears only when that height exceeds the
		// client area. refreshHeights repeats the same computation after each load.
		scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();

				scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});
		scrolledComposite.layout(true);
	}

	/**
	 * Builds the four-column basic-info grid. Each label is followed by its field, and the spans
	 * on the star rating, label chip, category and collection rows keep every row at four columns.
	 * Each edit listener returns early when nothing is selected or the first selected entity is
	 * not a file.
	 */
	protected final void createSelction_basic(Composite comp) {
		basicGroup = new PGroup(comp, SWT.SMOOTH);
		AMColor.applyThemeColor(basicGroup);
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
		// This group spans 0 to 30 percent of the width; the actor, detail and file groups
		// continue at 30 to 50, 50 to 80 and 80 to 100 percent.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(30, 0);
		basicGroup.setLayoutData(data);

		Label partNo_lbl = new Label(basicGroup, SWT.NONE);
		partNo_lbl.setText("PNo");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(partNo_lbl);

		partNo_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(75, SWT.DEFAULT).grab(false, false).applyTo(partNo_txt);

		// 부분 구분
		Label partNo2_lbl = new Label(basicGroup, SWT.NONE);
		partNo2_lbl.setText(MovieMessages.Gubun);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(partNo2_lbl);

		partGubunCmb = new Combo(basicGroup, SWT.READ_ONLY);
		for (PartGubunType gubun : PartGubunType.values()) {
			partGubunCmb.add(gubun.name());
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partGubunCmb);
		// Reloads the file by its path instead of editing mEntity directly, saves the chosen
		// division and posts a refresh. On failure the combo returns to the cached entity's value
		// and the error is shown. Nothing happens when the path is not found or the displayed
		// entity is not a file.
		partGubunCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (mEntity instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity) mEntity;
					MovieFileEntity file = AMDB.getMovieFileDB().getMovieFile(mFile.getFilePath());
					if (file != null) {
						file.setPartGubun(partGubunCmb.getText());
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(file);
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", file);
						} catch (Exception e1) {
							e1.printStackTrace();
							partGubunCmb.setText(mFile.getPartGubun());
							AMDialog.inform(e1.toString());
						}
					}
				}
			}

		});

		// 영상길이
		Label lengthLabel = new Label(basicGroup, SWT.NONE);
		lengthLabel.setText(MovieMessages.Video_length);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lengthLabel);

		videoLengthComp = new Composite(basicGroup, SWT.None);
		// Two equal-width columns keep the stored-length chip and the file-length chip side by
		// side.
		videoLengthComp.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).numColumns(2).create());
		videoLengthComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		videoLengthOrgChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(129, 140, 143));
		videoLengthOrgChip.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

		videoLengthFileChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(99, 107, 110));
		videoLengthFileChip.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

		// 출시일
		Label releasedDate_lbl = new Label(basicGroup, SWT.NONE);
		releasedDate_lbl.setText(MovieMessages.Released_date);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(releasedDate_lbl);

		releasedDate_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(releasedDate_txt);

		// 평가
		Label rateLbl = new Label(basicGroup, SWT.NONE);
		rateLbl.setText(MovieMessages.My_rate);
		rateLbl.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(rateLbl);

		myRate = new StarRating(basicGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(2, 1).applyTo(myRate);
		myRate.setSizeOfStars(StarRating.SIZE.BIG);
		// Ten stars match the 1 to 10 range that dataLoading accepts from getMyRate.
		myRate.setMaxNumberOfStars(10);
		myRate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mEntityList.isEmpty()) {
					return;
				}

				// The first element stands for the whole selection; the cast in the loop below
				// assumes the rest are files as well.
				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				final int value = myRate.getCurrentNumberOfStars();
				// Confirmation is asked only for a multi-selection; a single file is saved at
				// once.
				if (mEntityList.size() > 1) {
					if (!AMDialog.isConfirmed("선택된 모든 영상에 대해서, 내 평가 점수 " + value + "점을 적용하시겠습니까 ?")) {
						return;
					}
				}

				// Each selected file expands to the file list the database groups with it, so
				// every file in that group receives the rate. For example, 2 selected files with 3
				// grouped files each make 6 updates and 6 refresh posts. Each post later reaches
				// refreshItem, which narrows mEntityList to the posted file.
				for (IMovieEntity m : mEntityList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
					for (MovieFileEntity entity : fileList) {
						entity.setMyRate(value);
						AMDB.getMovieFileDB().updateMovieFileRate(entity);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}
			}
		});

		Button resetBtn = new Button(basicGroup, SWT.NONE);
		resetBtn.setText("Reset");
		resetBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				// Unlike the star listener, confirmation is required here even for a single file.
				if (!AMDialog.isConfirmed("선택된 영상에 대해서, 점수를 Reset 하시겠습니까 ? (0 점으로 Reset)")) {
					return;
				}

				for (IMovieEntity m : mEntityList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
					for (MovieFileEntity entity : fileList) {
						entity.setMyRate(0);
						AMDB.getMovieFileDB().updateMovieFileRate(entity);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}

				// The widget is set to 0 directly. The disposed check avoids touching the widget
				// if it is gone after the confirmation dialog closes.
				if (!myRate.isDisposed()) {
					myRate.setCurrentNumberOfStars(0);
					myRate.redraw();
				}
			}
		});
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(resetBtn);

		// 국가
		Label regionlbl = new Label(basicGroup, SWT.NONE);
		regionlbl.setText(MovieMessages.Country);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(regionlbl);

		regionCmb = new Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(regionCmb);

		// Only the major countries are offered here. dataLoading rebuilds this list and appends an
		// entity's own region when that region is not among them.
		for (NationType n : NationType.majorCountryList()) {
			regionCmb.add(n.toString());
		}

		// After confirmation, the region is written to every grouped file of each selected file.
		// Unlike the rate and subtitle edits, no refresh event is posted, and a failure on one
		// file is printed while the loop continues.
		regionCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				if (!AMDialog.isConfirmed("선택된 모든 영상에 대해서, 국가명을 일괄 적용하시겠습니까 ? ")) {
					return;
				}

				String region = regionCmb.getText();
				for (IMovieEntity m : mEntityList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
					for (MovieFileEntity entity : fileList) {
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

		// 미디어 구분
		Label lbl = new Label(basicGroup, SWT.NONE);
		lbl.setText(MovieMessages.Media_group);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		mediaGroupCmb = new Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mediaGroupCmb);
		// Applies the chosen media group to every grouped file after confirmation. No refresh is
		// posted, and each file's failure is printed without stopping the loop.
		mediaGroupCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				if (!AMDialog.isConfirmed("선택된 모든 영상에 대해서, 미디어 그룹을 일괄 적용하시겠습니까 ? ")) {
					return;
				}

				String mediaGroup = mediaGroupCmb.getText();
				for (IMovieEntity m : mEntityList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
					for (MovieFileEntity entity : fileList) {
						entity.setMediaGroup(mediaGroup);
						try {
							// For adult media the part number is recomputed from the new group and
							// the file's current part number before saving. mediaType is the
							// part's value read from the configuration.
							if (mediaType == MediaType.Adult) {
								String checkPartNo = PartNoManager.getInstance().getAdultPartNo(mediaGroup, entity.getPartNo());
								entity.setPartNo(checkPartNo);
							}
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});

		// 메이커
		maker_lbl = new Label(basicGroup, SWT.RIGHT);
		maker_lbl.setText("Studio");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(maker_lbl);

		makerChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(125, 113, 163));
		makerChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).create());
		makerChip.setData("Maker");
		// The chip text is taken as a studio name and resolved to the stored studio before the
		// target part is opened. An empty chip does nothing.
		makerChip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Chips chips = (Chips) e.widget;
				if (Utils.isEmpty(chips.getText())) {
					return;
				}

				StudioEntity entity = new StudioEntity(chips.getText());
				entity = AMDB.getStudioDB().getStudioByMaker(entity.getStudioName());
				if (isMovieDB) {
					showMovieDBPart(entity);
				} else {
					showMovieFilePart(entity);
				}
			}
		});

		// Read once while building the UI so listeners have a value before the first load;
		// dataLoading reads it again from the configuration.
		mediaType = ConfigManager.instance().getMediaType();

		// 자막
		Label subTitleLbl = new Label(basicGroup, SWT.NONE);
		subTitleLbl.setText("자  막");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(subTitleLbl);
		subTitleCmb = new Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(subTitleCmb);

		// Each display string is stored as a data key on the combo, so the listener can map the
		// selected text back to its SubTitleType without parsing it.
		subTitleCmb.add(SubTitleType.NA.toString());
		subTitleCmb.setData(SubTitleType.NA.toString(), SubTitleType.NA);

		subTitleCmb.add(SubTitleType.None.toString());
		subTitleCmb.setData(SubTitleType.None.toString(), SubTitleType.None);

		subTitleCmb.add(SubTitleType.External.toString());
		subTitleCmb.setData(SubTitleType.External.toString(), SubTitleType.External);

		subTitleCmb.add(SubTitleType.Embed.toString());
		subTitleCmb.setData(SubTitleType.Embed.toString(), SubTitleType.Embed);

		subTitleCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				// Selecting the External entry, for example, looks up SubTitleType.External and
				// stores its name() on every grouped file, posting a refresh for each. No
				// confirmation is asked, even for a multi-selection.
				String subTitle = subTitleCmb.getText();
				SubTitleType sType = (SubTitleType) subTitleCmb.getData(subTitle);
				if (sType != null) {

					for (IMovieEntity m : mEntityList) {
						List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
						for (MovieFileEntity entity : fileList) {
							entity.setSubTitle(sType.name());
							try {
								AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
								eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		});

		// 레이블
		Label label_lbl = new Label(basicGroup, SWT.NONE);
		label_lbl.setText(MovieMessages.Label);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(label_lbl);
		labelChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(193, 87, 0));
		labelChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).span(3, 1).create());
		labelChip.setData("Label");
		// Label chips always search as an adult series, whatever the configured media type.
		labelChip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Chips chips = (Chips) e.widget;
				if (Utils.isEmpty(chips.getText())) {
					return;
				}

				SeriesEntity entity = new SeriesEntity(chips.getText());
				entity.setMediaType(MediaType.Adult.name());
				if (isMovieDB) {
					showMovieDBPart(entity);
				} else {
					showMovieFilePart(entity);
				}
			}
		});

		// 카테고리
		Label cate_lbl = new Label(basicGroup, SWT.NONE);
		cate_lbl.setText(MovieMessages.Category);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(cate_lbl);
		cateComp = new Composite(basicGroup, SWT.None);

		// Category and collection rows wrap their chips onto new lines. The 200-pixel width hint
		// keeps a long row from widening the group to fit every chip on one line.
		RowLayout cateLayout = new RowLayout();
		cateLayout.wrap = true;
		cateLayout.center = true;
		cateLayout.spacing = 2;
		cateLayout.pack = true;
		cateComp.setLayout(cateLayout);
		cateComp.setLayoutData(GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).span(3, 1).create());

		// 컬렉션
		Label mygroup_lbl = new Label(basicGroup, SWT.NONE);
		mygroup_lbl.setText("컬렉션");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(mygroup_lbl);
		myGroupComp = new Composite(basicGroup, SWT.None);

		RowLayout myGroupLayout = new RowLayout();
		myGroupLayout.wrap = true;
		myGroupLayout.center = true;
		myGroupLayout.spacing = 2;
		myGroupLayout.pack = true;
		myGroupComp.setLayout(myGroupLayout);
		myGroupComp.setLayoutData(GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).span(3, 1).create());

	}

	/**
	 * Builds only the container; dataLoading disposes and recreates one picture per actor on each
	 * load. The wrapping row layout lines the pictures up and starts a new line when the 30 to 50
	 * percent column is full.
	 */
	protected final void createSelction_actor(Composite comp) {
		actorGroup = new PGroup(comp, SWT.SMOOTH);
		AMColor.applyThemeColor(actorGroup);
		actorGroup.setFont(AMFonts.getSmallBoldFont());
		actorGroup.setText(MovieMessages.Starring);
		actorGroup.setImage(AMImages.Actor.getImage());
		actorGroup.setStrategy(new FormGroupStrategy(actorGroup));
		actorGroup.setToggleRenderer(new TwisteToggleRenderer());
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.wrap = true; // 다음줄로 넘어감.
		rowLayout.pack = true;
		rowLayout.justify = true;
		rowLayout.spacing = 10;
		actorGroup.setLayout(rowLayout);

		FormData data = new FormData();
		data.left = new FormAttachment(30, 0);
		data.right = new FormAttachment(50, 0);
		actorGroup.setLayoutData(data);

	}

	/**
	 * Title and description are read-only. translate may replace them with translated text and
	 * later restore the originals. The link button stays disabled until dataLoading finds a
	 * non-empty reference URL.
	 */
	protected final void createSelction_detail(Composite comp) {
		detailGroup = new PGroup(comp, SWT.SMOOTH);
		AMColor.applyThemeColor(detailGroup);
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

		FormData data = new FormData();
		data.left = new FormAttachment(50, 0);
		data.right = new FormAttachment(80, 0);
		detailGroup.setLayoutData(data);

		// Title
		title_txt = new Text(detailGroup, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 70).span(2, 1).applyTo(title_txt);

		// Description
		desc_txt = new StyledText(detailGroup, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 110).span(2, 1).applyTo(desc_txt);

		refUrl_btn = new Button(detailGroup, SWT.NONE);
		refUrl_btn.setText(MovieMessages.Link);
		refUrl_btn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(refUrl_btn);
		// Opens the link with the system's default program; an empty field does nothing.
		refUrl_btn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			String url = refLink_txt.getText();
			if (Utils.isEmpty(url)) {
				return;
			}

			Program.launch(url);
		}));
		refUrl_btn.setEnabled(false);

		refLink_txt = new Text(detailGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refLink_txt);

	}

	/**
	 * Its icon and fields are filled only for file entities. receiveSelectedEntity hides the whole
	 * group for movie-database selections, and dataLoading hides it for virtual entries.
	 */
	protected final void createFileInfoSelction(Composite comp) {
		fileGroup = new PGroup(comp, SWT.SMOOTH);
		AMColor.applyThemeColor(fileGroup);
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

		FormData data = new FormData();
		data.left = new FormAttachment(80, 0);
		data.right = new FormAttachment(100, 0);
		fileGroup.setLayoutData(data);

		fileNameTxt = new Text(fileGroup, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).hint(SWT.DEFAULT, 45).applyTo(fileNameTxt);

		folderBtn = new Button(fileGroup, SWT.NONE);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(folderBtn);
		// dataLoading keeps the folder path in the button's data, and the button opens it with the
		// system's default program.
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			String filePath = (String) folderBtn.getData();
			if (!Utils.isEmpty(filePath)) {
				Program.launch(filePath);
			}
		}));

		path_txt = new Text(fileGroup, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(path_txt);

		Label codec_lbl = new Label(fileGroup, SWT.NONE);
		codec_lbl.setText(MovieMessages.Codec);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(codec_lbl);
		codec_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(codec_txt);

		// 파일크키
		Label size_lbl = new Label(fileGroup, SWT.NONE);
		size_lbl.setText(MovieMessages.Size);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(size_lbl);
		size_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(size_txt);

		// 파일 일자
		Label lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("Date");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		date_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(date_txt);

		// 등록일
		lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("등록일");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		regDate_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(regDate_txt);

		Button uidBtn = new Button(fileGroup, SWT.NONE);
		uidBtn.setText("UID");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(uidBtn);
		uid_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(uid_txt);

	}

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
	 * Builds the right-click menu for one actor picture. Every action reads the actor name from
	 * the picture's data, which dataLoading sets to the entity name.
	 */
	private Menu getActorPopupMenu(Picture actorBtn) {
		Menu popupMenu = new Menu(actorBtn);
		MenuItem allViewItem = new MenuItem(popupMenu, SWT.NONE);
		allViewItem.setImage(AMImages.All_View_Actor_Media.getImage());
		allViewItem.setText(MovieMessages.All_view_media);

		allViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();

				// The all-media view looks the actor up in the media database. If the actor is
				// missing, a minimal actor keyed by name, with the current entity's media type, is
				// searched instead.
				ActorEntity actor = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.MediaDB);
				if (actor == null) {
					actor = new ActorEntity();
					actor.setEntType(mEntity.getMediaType());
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
				if (!AMDialog.isConfirmed(MovieMessages.Do_you_regist_fav_actor)) {
					return;
				}

				// Registering a favourite makes sure the actor exists in the AMDB store with a
				// rate of at least 1. A missing actor is copied from the media database with its
				// image downloaded from its image URL, or created from the name alone with a fixed
				// flag. An existing actor with rate 0 is raised to 1, and one already above 0 is
				// only reported.
				try {
					ActorEntity dbEntity = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
					if (dbEntity == null) {
						MediaType mediaType = ConfigManager.instance().getMediaType();

						dbEntity = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.MediaDB);
						if (dbEntity != null) {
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
						if (dbEntity.getMyRate() > 0) {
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

		MenuItem tagItem = new MenuItem(popupMenu, SWT.NONE);
		tagItem.setImage(AMImages.Tag.getImage());
		tagItem.setText("배우태그 수정");
		tagItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();
				List<ActorEntity> actList = new ArrayList<>();

				// The tag dialog opens only for actors already stored in AMDB; for others the item
				// does nothing.
				ActorEntity act = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
				if (act != null) {
					actList.add(act);
					AcotrTagDialog dialog = new AcotrTagDialog(GUIHelper.getActiveShell(), actList, eventBroker);
					dialog.open();
				}
			}
		});

		MenuItem copyItem = new MenuItem(popupMenu, SWT.NONE);
		copyItem.setImage(AMImages.Copy_Text.getImage());
		copyItem.setText("Copy Name");
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String actorName = (String) actorBtn.getData();

				// Copies the name to the AWT system clipboard without an ownership listener.
				StringSelection stringSelection = new StringSelection(actorName);
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents(stringSelection, null);
			}
		});

		return popupMenu;
	}

	/**
	 * Returns the folder icon for null input and in movie-database mode. Otherwise it returns the
	 * icon for the file extension, falling back to the folder icon when there is none.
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
	 * Fills the widgets from the first selected entity. The star rating is set only when exactly
	 * one entity is selected, and the region and non-adult media-group combos get a selection only
	 * then. Actor pictures, category chips and collection chips are disposed and recreated on each
	 * call, and the layouts are recomputed at the end. An exception inside the main block is
	 * logged and the rest of that block is skipped, but auto-translation still runs. An empty list
	 * returns at once, leaving the widgets and mEntity unchanged.
	 */
	private void dataLoading(List<IMovieEntity> _mEntityList) {
		// The caller's list becomes the part's selection by reference.
		mEntityList = _mEntityList;
		if (mEntityList.isEmpty()) {
			return;
		}

		mEntity = mEntityList.get(0);
		cateKorEngHash.clear();

		try {
			if (mEntity != null) {
				mediaType = ConfigManager.instance().getMediaType();
				// The studio row is labelled Studio for adult media and Director otherwise.
				if (mediaType == MediaType.Adult) {
					maker_lbl.setText("Studio");
				} else {
					maker_lbl.setText(MovieMessages.Director);
				}

				if (mEntityList.size() == 1) {
					int rateNo = mEntity.getMyRate();
					// Ratings outside 1 to 10 show no stars: 7 shows seven stars, while 0 or 12
					// show none.
					if (rateNo > 0 && rateNo <= 10) {
						myRate.setCurrentNumberOfStars(rateNo);
					} else {
						myRate.setCurrentNumberOfStars(0);
					}
					myRate.redraw();
				}

				if (mEntity.getVideoLength() != 0) {
					// Integer division turns the stored length into whole minutes. For example,
					// 5430 / 60 gives 90 followed by the minute text, and 5459 also shows 90.
					videoLengthOrgChip.setText((mEntity.getVideoLength() / 60) + MovieMessages.Minute);
					videoLengthOrgChip.setVisible(true);
					videoLengthOrgChip.redraw();
				} else {
					videoLengthOrgChip.setVisible(false);
				}

				if (mEntity instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity) mEntity;
					Image fileIconImg = getFileIconImage(mFile);
					fileGroup.setImage(fileIconImg);

					if (mFile.getVideoLengthFile() != 0) {
						videoLengthFileChip.setText((mFile.getVideoLengthFile() / 60) + MovieMessages.Minute);
						videoLengthFileChip.setImage(fileIconImg);
					} else {
						videoLengthFileChip.setText("알수없음");
					}

					videoLengthFileChip.setVisible(true);
					videoLengthFileChip.redraw();

					// Force-synced files show a fixed notice in place of the part number.
					if (mFile.isForceSync()) {
						partNo_txt.setText("강제 싱크 처리됨");
					} else {
						partNo_txt.setText(mEntity.getPartNo());
					}
					partGubunCmb.setText(mFile.getPartGubun());
				} else {
					partNo_txt.setText(mEntity.getPartNo());
					videoLengthFileChip.setVisible(false);
				}
				fileGroup.redraw();

				videoLengthComp.layout(true, true);
				videoLengthComp.pack();

				if (Utils.isNotEmpty(mEntity.getMaker())) {
					makerChip.setVisible(true);
					makerChip.setText(mEntity.getMaker());
				} else {
					makerChip.setText("");
					makerChip.setVisible(false);
				}
				makerChip.redraw();
				makerChip.pack();

				try {
					if (Utils.isNotEmpty(mEntity.getSubTitle()) && !subTitleCmb.isDisposed()) {
						// valueOf throws for a stored name that is not a SubTitleType constant.
						// The catch below only prints the error and leaves the combo as it was.
						SubTitleType sType = SubTitleType.valueOf(mEntity.getSubTitle());
						if (sType != null) {
							subTitleCmb.setText(sType.toString());
						}
					} else if (!subTitleCmb.isDisposed()) {
						subTitleCmb.deselectAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String label = mEntity.getLabel();
				if (Utils.isNotEmpty(label)) {
					// A label containing digits shaped like dddd-dd-dd is treated as bad data: the
					// database cleanup runs, the label is blanked on the entity and the chip is
					// hidden.
					Pattern p = Pattern.compile("[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}");
					Matcher m = p.matcher(label);
					if (m.find()) {
						logger.debug("Label All fix : " + label + " -> blank");

						AMDB.getMovieFileDB().updateLabelClean();
						mEntity.setLabel("");
						labelChip.setText("");
						labelChip.setVisible(false);
					} else {
						labelChip.setVisible(true);
						labelChip.setText(mEntity.getLabel());
					}
				} else {
					labelChip.setText("");
					labelChip.setVisible(false);
				}
				labelChip.redraw();
				labelChip.pack();

				title_txt.setText(mEntity.getTitle());
				desc_txt.setText(mEntity.getDesc());
				// After the plain text is set, the helper applies its HTML formatting to the
				// description.
				GUIHelper.applyHTMLFormating(desc_txt);

				// The media-group choices depend on the entity's own media type, not the
				// configured one. Adult entries get six groups and are always given the entity's
				// group; other entries get a different six and receive it only for a single
				// selection.
				mediaGroupCmb.removeAll();
				String fileMediaType = mEntity.getMediaType();
				if (MediaType.Adult.name().equals(fileMediaType)) {
					mediaGroupCmb.add(MediaGroupType.Censored.name());
					mediaGroupCmb.add(MediaGroupType.MosaicRemoved.name());
					mediaGroupCmb.add(MediaGroupType.UnCensored.name());
					mediaGroupCmb.add(MediaGroupType.UnCensoredLeaked.name());
					mediaGroupCmb.add(MediaGroupType.Gravia.name());
					mediaGroupCmb.add(MediaGroupType.General.name());

					mediaGroupCmb.setText(mEntity.getMediaGroup());
				} else {
					mediaGroupCmb.add(MediaGroupType.Movie.name());
					mediaGroupCmb.add(MediaGroupType.TV.name());
					mediaGroupCmb.add(MediaGroupType.Drama.name());
					mediaGroupCmb.add(MediaGroupType.Entertainment.name());
					mediaGroupCmb.add(MediaGroupType.Documentary.name());
					mediaGroupCmb.add(MediaGroupType.General.name());
				}

				if (mEntityList.size() == 1) {
					mediaGroupCmb.setText(mEntity.getMediaGroup());
				}

				regionCmb.removeAll();
				String country;
				for (NationType n : NationType.majorCountryList()) {
					regionCmb.add(n.toString());
				}

				// A region with no NationType match by Korean name is appended, so the setText
				// below can show it in the read-only combo.
				country = mEntity.getRegion();
				NationType nation = NationType.toEnumByKorName(country);
				if (nation == null) {
					regionCmb.add(mEntity.getRegion());
				}

				if (mEntityList.size() == 1) {
					regionCmb.setText(mEntity.getRegion());
				}

				releasedDate_txt.setText(mEntity.getReleasedDate());

				// Old actor pictures are disposed before the new ones are built, and their images
				// are released with them through the disposer.
				for (Control control : actorGroup.getChildren()) {
					control.dispose();
				}

				List<String> actorList = mEntity.getEntNameList();
				LanguageType lang = ConfigManager.instance().videoConfig().entNameLang;
				// Actor details for the whole name list come from AMDB in one call. Names not
				// found get a bare entity and an error log.
				Map<String, ActorEntity> actHash = AMDB.getActorDB().getActorInfoList(actorList, IDBConnection.DBType.AMDB);

				for (final String entName : actorList) {
					ActorEntity ent = actHash.get(entName);
					if (ent == null) {
						ent = new ActorEntity(entName);
						logger.error("actor is null : [" + entName + "]");
					}

					Picture actorBtn = new Picture(actorGroup, SWT.NULL, 73, 70);
					actorBtn.addCusorListener();
					actorBtn.setBorderWidth(1);
					actorBtn.setBorderColor(AMColor.COLOR_DARK_GRAY);
					actorBtn.setCornerRadius(3);

					String displayName = entName;
					// The Korean name replaces the stored one only when the configured language is
					// Korean and a Korean name exists.
					if (LanguageType.Korean == lang) {
						if (Utils.isNotEmpty(ent.getEntNameKor())) {
							displayName = ent.getEntNameKor();
						}
					}

					// The tooltip starts with the display name and adds each non-empty field. For
					// example, a name with a birth date and a height gives the name, BirthDay and
					// Height parts separated by commas, and tags go on a second line.
					String toolTip = displayName;
					if (!Utils.isEmpty(ent.getBirthDate())) {
						toolTip += ", BirthDay:" + ent.getBirthDate();
					}

					if (!Utils.isEmpty(ent.getBodySize())) {
						toolTip += ", Body:" + ent.getBodySize();
					}

					if (!Utils.isEmpty(ent.getHeight())) {
						toolTip += ", Height:" + ent.getHeight();
					}

					if (ent.getTagList().size() > 0) {
						toolTip += "\nTag:" + ent.getTagDisplay();
					}

					actorBtn.setToolTipText(toolTip);
					actorBtn.setForeground(AMColor.COLOR_BLUE);
					actorBtn.setSize(75, 72);

					if (Utils.isEmpty(ent.getRefUrl())) {
						if (Utils.isNotEmpty(mEntity.getPartNo())) {
							if (MediaType.Movie.name().equals(fileMediaType) || MediaType.TV.name().equals(fileMediaType)) {
								PartNoManager.getInstance().isNaverPartNoMovie(mEntity.getPartNo());
							}
						}
					}

					// Without a stored image, the blank actor picture is converted to bytes so
					// both cases go through the same stream decoding. The temporary image is
					// disposed immediately.
					byte[] entImage = ent.getEntImage();
					if (entImage == null) {
						Image blankImg = AMImages.Actor_None.getDescriptor().createImage();
						entImage = ImageUtil.toBytes(blankImg.getImageData());
						blankImg.dispose();
					}

					byte[] imgData = entImage;
					try {
						// The decoded image is tied to the picture's lifetime. If decoding fails,
						// the error is printed and the picture is left without image and text.
						Image actImg = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
						actorBtn.setImage(actImg);
						actorBtn.setText(displayName);
						GUIHelper.addDisposer(actorBtn, new Resource[] { actImg });
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The click handler and every popup-menu action read back the actor name
					// stored here.
					actorBtn.setData(ent.getEntName());
					actorBtn.addMouseListener(new MouseListener() {
						@Override
						public void mouseUp(MouseEvent e) {

						}

						@Override
						public void mouseDown(MouseEvent e) {
							// Right clicks are left to the popup menu set below; other buttons
							// open the actor's media.
							if (e.button == 3) {
								// Right Button
								return;
							}

							Picture p = (Picture) e.getSource();
							String actorName = (String) p.getData();
							if (!Utils.isEmpty(actorName)) {
								// A click looks the actor up in AMDB, while the menu's all-media
								// item uses the media database.
								ActorEntity actor = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
								if (actor == null) {
									actor = new ActorEntity(actorName);
									actor.setEntName(actorName);
								}

								if (isMovieDB) {
									showMovieDBPart(actor);
								} else {
									showMovieFilePart(actor);
								}
							}
						}

						@Override
						public void mouseDoubleClick(MouseEvent e) {

						}
					});
					actorBtn.setMenu(getActorPopupMenu(actorBtn));
				}

				for (Control control : cateComp.getChildren()) {
					control.dispose();
				}

				LanguageType categoryLang = ConfigManager.instance().videoConfig().categoryLang;
				List<String> cateList = mEntity.getCategoryList();
				if (!cateList.isEmpty()) {
					// One listener serves all category chips. In Korean mode it maps the chip text
					// back through cateKorEngHash, and a text with no mapping does nothing.
					SelectionAdapter cateSelectionAdapter = new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							Chips cateChip = (Chips) e.widget;
							String langCate = cateChip.getText();
							if (LanguageType.Korean == categoryLang) {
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

					for (String category : cateList) {
						String langCate = category;

						// Two categories with the same Korean name share one map entry, so both
						// chips search for the category put last.
						if (LanguageType.Korean == categoryLang) {
							langCate = LangService.getInstance().getCategoryKorName(category);
						}

						cateKorEngHash.put(langCate, category);
						Chips cateChip = NebulaHelper.createGeneralBtnChips(cateComp, langCate, null, AMColor.getColor(3, 120, 213));
						cateChip.addSelectionListener(cateSelectionAdapter);
					}
				}

				// A null URL becomes empty, and adult media never shows a link, so the button is
				// enabled only for a non-empty URL on other media.
				String url = mEntity.getRefUrl() == null ? "" : mEntity.getRefUrl();
				if (this.mediaType == MediaType.Adult) {
					url = "";
				}

				if (Utils.isNotEmpty(url)) {
					refUrl_btn.setEnabled(true);
					refLink_txt.setText(url);
				} else {
					refUrl_btn.setEnabled(false);
					refLink_txt.setText("");
				}

				for (Control control : myGroupComp.getChildren()) {
					control.dispose();
				}

				if (mEntity instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity) mEntity;
					try {
						List<String> myGroupKeyList = mFile.getMyGroupList();
						if (!myGroupKeyList.isEmpty()) {
							SelectionAdapter myGroupSelectionAdapter = new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									Chips groupChip = (Chips) e.widget;
									MyGroupEntity entity = (MyGroupEntity) groupChip.getData();
									showMovieFilePart(entity);
								}
							};

							for (String myGroupKey : myGroupKeyList) {
								// Keys are parsed as integers. A non-numeric key throws, the catch
								// below logs it, and the remaining collection chips are not built.
								MyGroupEntity myGroup = AMDB.getMyGroupDB().getMyGroup(Integer.parseInt(myGroupKey));
								if (myGroup != null) {
									Chips tagChip = NebulaHelper.createGeneralBtnChips(myGroupComp, myGroup.getGroupName(), null,
											AMColor.getColor(77, 132, 29));
									tagChip.addSelectionListener(myGroupSelectionAdapter);
									tagChip.setData(myGroup);
								} else {
									// 존재하지 않는 컬렉션은 영상에서 제거
									List<String> latestMyGroup = AMDB.getMyGroupDB().removeMyGroup(mFile, myGroupKey);
									mFile.setMyGroup(latestMyGroup);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("미디어 정보-컬렉션로딩 오류", e);
					}

					// These fields are set even for virtual entries; only real files also get
					// size, codec and file name.
					folderBtn.setData(mFile.getDirPath());
					date_txt.setText(mFile.getFileDate());
					path_txt.setText(mFile.getDirPath());
					regDate_txt.setText(mFile.getRegDate());
					uid_txt.setText(mFile.getFileUUID());

					// 가상의 Root Object
					if (!isMovieDB) {
						// Virtual entries hide the file group. In movie-database mode its
						// visibility is left to receiveSelectedEntity.
						if (mEntity.isVirtual()) {
							fileGroup.setVisible(false);
						} else {
							fileGroup.setVisible(true);
							size_txt.setText(FileUtil.getHumanSize(mFile.getFileSize()));
							codec_txt.setText(mFile.getCodec());
							fileNameTxt.setText(mFile.getFileFullName());
						}
					}
				}

				actorGroup.layout(true);
				actorGroup.pack();

				// 전체재설정
				cateComp.layout(true, true);
				myGroupComp.layout(true, true);
				comp.pack();
				refreshHeights();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("미디어 정보 로딩 오류", e);
		}

		// 자동번역 처리
		boolean isAutoTranslate = ConfigManager.instance().appConfig().useAutoTranslate;
		if (isAutoTranslate) {
			translate(true);
		}
	}

	private void refreshHeights() {
		// Same computation as the resize listener in postConstruct.
		Rectangle r = scrolledComposite.getClientArea();
		scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
	}

	/**
	 * 갱신된 객체로 화면 재로딩
	 */
	@Inject
	@Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieFileEntity _mEntity) {
		// A refreshed file replaces the whole selection, so a multi-selection shrinks to this one
		// file after any edit that posts a refresh.
		if (_mEntity != null) {
			mEntityList.clear();
			mEntityList.add(_mEntity);
			dataLoading(mEntityList);
		}
	}

	/**
	 * Tags the entity with this part's ID as the event source and shows the table or gallery view
	 * according to the display setting. The entity is delivered by event rather than directly.
	 */
	private void showMovieDBPart(AMEntity selectedItem) {
		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");
		if (ConfigManager.instance().appConfig().mediaDisplayType == MediaDisplayType.Table) {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Table", false);
		} else {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Gallery", false);
		}
		eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", selectedItem);
	}

	/**
	 * Opens the file gallery under a converted ID with an info suffix, passes it the entity
	 * directly through sendEntity and marks the part as fixed. Nothing is sent when the shown
	 * part's object is not an AMPart.
	 */
	private void showMovieFilePart(AMEntity selectedItem) {
		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");
		String partDescId = PartsHelper.convertDisplayPartId("com.brametix.movie.partdescriptor.moviefile.Gallery") + ":info";
		MPart part = amPartService.onlyShowPart(partDescId, true);
		if (part.getObject() instanceof AMPart) {
			((AMPart) part.getObject()).sendEntity(selectedItem);
			PartsHelper.setFixedPart(part);
		}
	}

	@Override
	public void refresh() {

	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") final List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}

	/**
	 * The first element's type decides the mode and whether the file group is shown. For files and
	 * movies the remaining elements are cast without checks. Index entries are each resolved to
	 * their stored file by path, and entries not found are dropped. Any other first type leaves
	 * mEntityList empty and the display unchanged.
	 */
	@SuppressWarnings("unchecked")
	protected void receiveSelectedEntity(List<Object> entityList) {
		// An empty selection keeps the current display and list.
		if (entityList.isEmpty()) {
			return;
		}

		// A disposed actor group means the widgets are gone, so events that arrive after the part
		// closes are ignored.
		if (actorGroup.isDisposed()) {
			return;
		}

		mEntityList.clear();
		Object inputEntity = entityList.get(0);
		if (inputEntity instanceof MovieFileEntity) {
			isMovieDB = false;
			fileGroup.setVisible(true);
			entityList.stream().forEach(m -> mEntityList.add((IMovieEntity) m));
			dataLoading(mEntityList);
		} else if (inputEntity instanceof MovieEntity) {
			isMovieDB = true;
			fileGroup.setVisible(false);
			entityList.stream().forEach(m -> mEntityList.add((IMovieEntity) m));
			dataLoading(mEntityList);
		} else if (inputEntity instanceof LireEntity) {
			isMovieDB = false;
			fileGroup.setVisible(true);
			entityList.stream().forEach(m -> {
				if (!(m instanceof LireEntity)) {
					return;
				}
				MovieFileEntity mEntity = AMDB.getMovieFileDB().getMovieFile(((LireEntity) m).getFilePath());
				if (mEntity != null) {
					mEntityList.add(mEntity);
				}
			});
			dataLoading(mEntityList);
		}
	}

	@PreDestroy
	public void infoMediaPart_PreDestroy() {
		// Only the actor group is disposed here, and it is the group receiveSelectedEntity checks
		// in order to ignore later events.
		if (!actorGroup.isDisposed()) {
			actorGroup.dispose();
		}
	}

	public void indexEntityPlay(LireEntity indexEntity) {

	}

	@Inject
	@Optional
	public void eventAutoTranslate(@UIEventTopic("TOPIC_BRAMETIX/AUTO_TRANSLATE") boolean auto) {
		// The topic's boolean either starts translation or restores the untranslated text.
		translate(auto);
	}

	/**
	 * With auto false, the original title and description are restored. With auto true, nothing is
	 * translated if both texts are empty or either already contains Hangul. Otherwise the
	 * non-empty texts are sent together for translation from an auto-detected language into
	 * Korean. Errors are logged and leave the fields as they were.
	 */
	public void translate(boolean auto) {
		if (mEntity == null) {
			return;
		}

		if (!auto) {
			title_txt.setText(mEntity.getTitle());
			desc_txt.setText(mEntity.getDesc());
			return;
		}

		try {
			GoogleTranslator gt = new GoogleTranslator();
			String title = mEntity.getTitle();
			String desc = mEntity.getDesc();
			if (Utils.isEmpty(title) && Utils.isEmpty(desc)) {
				return;
			}

			// 이미 한글이 있으면 번역하지 않는다.
			if (PatternUtil.isIncludeHangul(title)) {
				return;
			}

			if (PatternUtil.isIncludeHangul(desc)) {
				return;
			}

			if (Utils.isNotEmpty(title)) {
				gt.addTargetText(title);
			}

			if (Utils.isNotEmpty(desc)) {
				gt.addTargetText(desc);
			}

			TransResult result = gt.translate("auto", "ko");
			// Each field is replaced only when a non-empty translation comes back for its original
			// text.
			String tTitle = result.getTrans(title);
			if (Utils.isNotEmpty(tTitle)) {
				title_txt.setText(tTitle);
			}

			String tDesc = result.getTrans(desc);
			if (Utils.isNotEmpty(tDesc)) {
				desc_txt.setText(tDesc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("번역 오류", e);
		}
	}
}
