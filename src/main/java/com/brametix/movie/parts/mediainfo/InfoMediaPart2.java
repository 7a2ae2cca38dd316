/*
 * Shows the details of the selected media entries, which are movie files or movie database
 * records, in a scrollable panel with four collapsible groups: basic info, actors, title and
 * description, and file info. postConstruct builds every widget once. Selection events go through
 * receiveSelectedEntity, which fills mEntityList and calls dataLoading; dataLoading fills the
 * widgets from the first entry. Edits to rate, region, media group, subtitle and part gubun are
 * written through the movie file DB. Most of them also post the refresh topic, which refreshItem
 * receives to swap in the updated entity and reload. Clicking a chip or an actor picture opens
 * either the movie DB view or the movie file view, depending on the shared isMovieDB flag.
 */
package com.brametix.movie.parts.mediainfo;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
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
import java.util.Objects;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Info view for a media selection, typed on MovieFileEntity; the widget fields are created in
 * postConstruct and refilled on every dataLoading call.
 */
public class InfoMediaPart2 extends AMPart<MovieFileEntity> {

	private static final Logger logger = LoggerFactory.getLogger(InfoMediaPart2.class);

	@Inject
	private IAMPartService amPartService;

	@Inject
	private IEventBroker eventBroker;

	/**
	 * Holds 0 to 10 stars; dataLoading shows any stored rate outside 1..10 as zero stars.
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
	 * Shows the length stored in the entity's metadata, in whole minutes, and is hidden when that
	 * length is zero.
	 */
	private Chips videoLengthOrgChip;

	/**
	 * Shows the length measured from the file, or a placeholder when it is zero; it is hidden for
	 * non-file entries.
	 */
	private Chips videoLengthFileChip;

	// File Info
	private Text path_txt;

	private Text size_txt;

	private Text codec_txt;

	private Text fileNameTxt;

	private Text date_txt;

	private Text regDate_txt;

	private Text uid_txt;

	// Reference Url
	private Button refUrl_btn;

	private Text refLink_txt;

	/**
	 * Holds the current entry's directory path as widget data; dataLoading sets it and the
	 * button's listener reads it.
	 */
	private Button folderBtn;

	/**
	 * Current selection; the first entry drives the display, while the rate, region, media group
	 * and subtitle handlers apply to every entry.
	 */
	private List<IMovieEntity> mEntityList = new ArrayList<>();

	/**
	 * First entry of mEntityList, set by dataLoading; translate does nothing while it is null.
	 */
	private IMovieEntity mEntity;

	/**
	 * Text switches between "Studio" and the director message, depending on the media type
	 * preference.
	 */
	private Label maker_lbl;

	/**
	 * Its minimum size is recomputed from comp on every resize and after each load, so wrapped
	 * groups can scroll vertically.
	 */
	ScrolledComposite scrolledComposite;
	Composite comp;
	PGroup basicGroup;
	PGroup actorGroup;
	PGroup detailGroup;
	PGroup fileGroup;

	/**
	 * Maps each displayed category chip text back to the stored category name; dataLoading clears
	 * it and refills it on each load.
	 */
	HashMap<String, String> cateKorEngHash = new HashMap<>();

	/**
	 * True when the selection holds movie DB records; it decides which view a click opens and
	 * whether the file group is shown.
	 */
	boolean isMovieDB = false;

	@Inject
	public InfoMediaPart2() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		mPart.setLabel(MovieMessages.Media_info);
		// The same ID is stamped onto entities as their event part ID in showMovieDBPart and
		// showMovieFilePart.
		setPartID("com.brametix.movie.partdescriptor.InfoMediaPart");

		parent.setLayout(new FillLayout());

		// Only vertical scrolling is enabled; with horizontal expansion the content takes the
		// client width, so the row layout wraps the groups instead of scrolling sideways.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		RowLayout rowLayout0 = new RowLayout();
		rowLayout0.marginBottom = 0;
		rowLayout0.marginTop = 0;
		rowLayout0.marginHeight = 0;
		rowLayout0.wrap = true;
		rowLayout0.pack = true;
		rowLayout0.justify = false;
		rowLayout0.type = SWT.HORIZONTAL;
		scrolledComposite.setLayout(rowLayout0);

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
		comp.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// The creation order sets the order of the groups inside the wrapping row layout.
		createSelction_basic(comp);
		createSelction_actor(comp);
		createSelction_detail(comp);
		createFileInfoSelction(comp);

		scrolledComposite.setContent(comp);

		scrolledComposite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				// Recomputes the height for the current width: a narrower client area wraps the
				// groups into more rows and gives a taller minimum size.
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(comp.computeSize(r.width, -1));

			}
		});

		scrolledComposite.layout(true);
	}

	/**
	 * Creates elements of Basic Selection.
	 *
	 * @param comp Parent composite
	 *
	 */
	protected final void createSelction_basic(Composite comp) {

		// Four grid columns let each row hold two label and value pairs.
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

		Label partNo_lbl = new Label(basicGroup, SWT.NONE);
		partNo_lbl.setText("PNo");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(partNo_lbl);

		partNo_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(75, -1).grab(false, false).applyTo(partNo_txt);

		Label partNo2_lbl = new Label(basicGroup, SWT.NONE);
		partNo2_lbl.setText(MovieMessages.Gubun);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(partNo2_lbl);

		partGubunCmb = new Combo(basicGroup, SWT.READ_ONLY);
		// Items are the enum constant names, so the selected text can be stored directly as the
		// part gubun string.
		for (PartGubunType gubun : PartGubunType.values()) {
			partGubunCmb.add(gubun.name());
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partGubunCmb);
		partGubunCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first entry is edited. The file is reloaded from the DB by path, the
				// gubun is changed and saved, and the refresh topic is posted; on failure the
				// combo goes back to the cached value and the error is shown.
				if (mEntity instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity) mEntity;
					MovieFileEntity file = AMDB.getMovieFileDB().getMovieFile(mFile.getFilePath());
					if (file != null) {
						file.setPartGubun(partGubunCmb.getText());
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(file);
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", file);
						} catch (Exception ex) {
							ex.printStackTrace();
							partGubunCmb.setText(mFile.getPartGubun());
							AMDialog.inform(ex.toString());
						}
					}
				}

			}
		});

		Label lengthLabel = new Label(basicGroup, SWT.NONE);
		lengthLabel.setText(MovieMessages.Video_length);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lengthLabel);

		videoLengthComp = new Composite(basicGroup, SWT.NONE);
		videoLengthComp.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).numColumns(2).create());
		videoLengthComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Two equal-width chips side by side: the metadata length on the left and the file length
		// on the right.
		videoLengthOrgChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(129, 140, 143));
		videoLengthOrgChip
				.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

		videoLengthFileChip = NebulaHelper.createLabelChips(videoLengthComp, "", null, AMColor.getColor(99, 107, 110));
		videoLengthFileChip
				.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

		Label releasedDate_lbl = new Label(basicGroup, SWT.NONE);
		releasedDate_lbl.setText(MovieMessages.Released_date);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(releasedDate_lbl);

		releasedDate_txt = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(releasedDate_txt);

		Label rateLbl = new Label(basicGroup, SWT.NONE);
		rateLbl.setText(MovieMessages.My_rate);
		rateLbl.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(rateLbl);

		myRate = new StarRating(basicGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(2, 1).applyTo(myRate);
		myRate.setSizeOfStars(StarRating.SIZE.BIG);
		// Ten stars match the 1..10 range that dataLoading accepts.
		myRate.setMaxNumberOfStars(10);
		myRate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Rating is only written for movie file selections; an empty list or a movie DB
				// record as the first entry returns without any change.
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				int value = myRate.getCurrentNumberOfStars();
				// A single selection is rated without asking; more than one entry needs
				// confirmation first.
				if (mEntityList.size() > 1) {
					if (!AMDialog.isConfirmed("선택된 모든 영상에 대해서, 내 평가 점수 " + value + "점을 적용하시겠습니까 ?")) {
						return;
					}
				}

				// Each selected entry is expanded to the file group list returned by the movie
				// file DB; every file in it gets the rate, is saved, and is posted for refresh.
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
			public void widgetSelected(SelectionEvent e) {

				// Same guards as the rating handler, but confirmation is asked even for a single
				// entry.
				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				if (!AMDialog.isConfirmed("선택된 영상에 대해서, 점수를 Reset 하시겠습니까 ? (0 점으로 Reset)")) {
					return;
				}

				for (IMovieEntity m : mEntityList) {
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) m);
					for (MovieFileEntity entity : fileList) {
						// Zero is the reset value; dataLoading shows it as no stars.
						entity.setMyRate(0);
						AMDB.getMovieFileDB().updateMovieFileRate(entity);

						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}

				// The star widget is only redrawn if it still exists after the DB writes and
				// events.
				if (!myRate.isDisposed()) {
					myRate.setCurrentNumberOfStars(0);
					myRate.redraw();
				}
			}
		});
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(resetBtn);

		Label regionlbl = new Label(basicGroup, SWT.NONE);
		regionlbl.setText(MovieMessages.Country);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(regionlbl);

		regionCmb = new Combo(basicGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(regionCmb);
		// Starts with the major countries; dataLoading rebuilds this list and may append the
		// entry's own region.
		for (NationType nation : NationType.majorCountryList()) {
			regionCmb.add(nation.toString());
		}
		regionCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (mEntityList.isEmpty()) {
					return;
				}
				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				// Region is applied to every file in each selected entry's group. No refresh event
				// is posted, and a failed file is only printed while the loop goes on.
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

		Label lbl = new Label(basicGroup, SWT.NONE);
		lbl.setText(MovieMessages.Media_group);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);

		mediaGroupCmb = new Combo(basicGroup, SWT.READ_ONLY);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(mediaGroupCmb);
		// The selected media group is written to every file in each selected entry's group.
		mediaGroupCmb.addSelectionListener(new SelectionAdapter() {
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
							// For the Adult media type the part number is recomputed through
							// PartNoManager for the new group before saving, so the stored part
							// number follows the group.
							if (mediaType == MediaType.Adult) {
								String checkPartNo = PartNoManager.getInstance().getAdultPartNo(mediaGroup,
										entity.getPartNo());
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

		maker_lbl = new Label(basicGroup, SWT.RIGHT);
		maker_lbl.setText("Studio");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(maker_lbl);

		// Maker -> 감독
		makerChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(125, 113, 163));
		// The "Maker" data tag marks this chip as the studio chip, as opposed to the label chip.
		makerChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).create());
		makerChip.setData("Maker");
		makerChip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Empty chip text does nothing; otherwise the studio is looked up by maker name
				// and opened in the view chosen by isMovieDB.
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

		// Read here so the handlers already have a media type before the first dataLoading
		// refreshes it.
		mediaType = AMPropService.getInstance().getMediaType();

		Label subTitleLbl = new Label(basicGroup, SWT.NONE);
		subTitleLbl.setText("자  막");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(subTitleLbl);

		subTitleCmb = new Combo(basicGroup, SWT.READ_ONLY);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(subTitleCmb);

		subTitleCmb.add(SubTitleType.NA.toString());
		// Each item's display text is the key to its enum constant, so the listener can map the
		// shown text back to the constant; dataLoading does the reverse with valueOf on the stored
		// name.
		subTitleCmb.setData(SubTitleType.NA.toString(), SubTitleType.NA);
		subTitleCmb.add(SubTitleType.None.toString());
		subTitleCmb.setData(SubTitleType.None.toString(), SubTitleType.None);
		subTitleCmb.add(SubTitleType.External.toString());
		subTitleCmb.setData(SubTitleType.External.toString(), SubTitleType.External);
		subTitleCmb.add(SubTitleType.Embed.toString());
		subTitleCmb.setData(SubTitleType.Embed.toString(), SubTitleType.Embed);

		subTitleCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (mEntityList.isEmpty()) {
					return;
				}

				if (!(mEntityList.get(0) instanceof MovieFileEntity)) {
					return;
				}

				String subTitle = subTitleCmb.getText();
				// Text without stored data yields null and skips the update; otherwise the
				// constant's name, for example Embed, is saved for every grouped file and posted
				// for refresh.
				SubTitleType sType = (SubTitleType) subTitleCmb.getData(subTitle);
				if (sType != null) {
					for (IMovieEntity m : mEntityList) {
						List<MovieFileEntity> fileList = AMDB.getMovieFileDB()
								.getMovieFileGroupList((MovieFileEntity) m);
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

		Label label_lbl = new Label(basicGroup, SWT.NONE);
		label_lbl.setText(MovieMessages.Label);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(label_lbl);

		// Label -> 시리즈
		labelChip = NebulaHelper.createGeneralBtnChips(basicGroup, "", null, AMColor.getColor(193, 87, 0));
		// The label chip spans the three remaining columns of its row.
		labelChip.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).span(3, 1).create());
		labelChip.setData("Label");
		labelChip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Chips chips = (Chips) e.widget;
				if (!Utils.isEmpty(chips.getText())) {
					// A series entity is built from the chip text; its media type is always Adult,
					// regardless of the preference.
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

		// 분류(카테고리)
		MediaType type = MediaType.Adult;
		Label cate_lbl = new Label(basicGroup, SWT.NONE);
		cate_lbl.setText(MovieMessages.Category);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(cate_lbl);

		// Wrapping row of category chips; dataLoading disposes them and creates them again on each
		// load.
		cateComp = new Composite(basicGroup, SWT.NONE);
		RowLayout cateLayout = new RowLayout();
		cateLayout.wrap = true;
		cateLayout.center = true;
		cateLayout.spacing = 2;
		cateLayout.pack = true;
		cateComp.setLayout(cateLayout);
		cateComp.setLayoutData(
				GridDataFactory.fillDefaults().hint(200, -1).grab(true, false).span(3, 1)
						.create());

		Label mygroup_lbl = new Label(basicGroup, SWT.NONE);
		mygroup_lbl.setText("컬렉션");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(mygroup_lbl);

		// Wrapping row of collection chips, rebuilt the same way as the category row.
		myGroupComp = new Composite(basicGroup, SWT.NONE);
		RowLayout myGroupLayout = new RowLayout();
		myGroupLayout.wrap = true;
		myGroupLayout.center = true;
		myGroupLayout.spacing = 2;
		myGroupLayout.pack = true;
		myGroupComp.setLayout(myGroupLayout);
		myGroupComp.setLayoutData(
				GridDataFactory.fillDefaults().hint(200, -1).grab(true, false).span(3, 1)
						.create());

	}

	protected final void createSelction_actor(Composite comp) {
		actorGroup = new PGroup(comp, SWT.SMOOTH);
		AMColor.applyThemeColor(actorGroup);
		actorGroup.setFont(AMFonts.getSmallBoldFont());
		actorGroup.setText(MovieMessages.Starring);
		actorGroup.setImage(AMImages.Actor.getImage());
		actorGroup.setStrategy(new FormGroupStrategy(actorGroup));
		actorGroup.setToggleRenderer(new TwisteToggleRenderer());

		GridLayout layout = new GridLayout();
		// Three columns place the actor pictures that dataLoading creates three to a row.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		actorGroup.setLayout(layout);

	}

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

		// A fixed width of 500 inside the parent row layout; the file group uses 260.
		RowData rowData = new RowData();
		rowData.width = 500;

		detailGroup.setLayoutData(rowData);

		title_txt = new Text(detailGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, 45).span(2, 1).applyTo(title_txt);

		desc_txt = new StyledText(detailGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, 120).span(2, 1).applyTo(desc_txt);

		// Reference Link
		refUrl_btn = new Button(detailGroup, SWT.NONE);
		refUrl_btn.setText(MovieMessages.Link);
		refUrl_btn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(refUrl_btn);

		// Opens the reference URL with the desktop's default handler; dataLoading enables the
		// button only when it finds a non-empty URL.
		refUrl_btn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			String url = refLink_txt.getText();
			if (!Utils.isEmpty(url)) {
				Program.launch(url);
			}
		}));
		refUrl_btn.setEnabled(false);

		refLink_txt = new Text(detailGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refLink_txt);

	}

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
		RowData rowData = new RowData();
		rowData.width = 260;
		fileGroup.setLayoutData(rowData);

		fileNameTxt = new Text(fileGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).hint(-1, 45).applyTo(fileNameTxt);

		folderBtn = new Button(fileGroup, SWT.NONE);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(folderBtn);
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// The directory path set by dataLoading is opened with the system's default handler
			// for that path.
			String filePath = (String) folderBtn.getData();
			if (!Utils.isEmpty(filePath)) {
				Program.launch(filePath);
			}
		}));

		path_txt = new Text(fileGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(path_txt);

		Label codec_lbl = new Label(fileGroup, SWT.NONE);
		codec_lbl.setText(MovieMessages.Codec);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(codec_lbl);

		codec_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(codec_txt);

		Label size_lbl = new Label(fileGroup, SWT.NONE);
		size_lbl.setText(MovieMessages.Size);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(size_lbl);

		size_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(size_txt);

		Label lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("Date");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);

		date_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(date_txt);

		lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("등록일");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);

		regDate_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(regDate_txt);

		Button uidBtn = new Button(fileGroup, SWT.NONE);
		uidBtn.setText("UID");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(uidBtn);

		uid_txt = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(uid_txt);

	}

	/**
	 * Popup menu for the maker / label chips
	 *
	 * @param makerOrLabel
	 * @return
	 */
	private Menu getMakerPopupMenu(Chips makerOrLabel) {

		// The popup is attached to the chip, and its one item opens the movie DB view for the
		// chip's text.
		Menu popupMenu = new Menu(makerOrLabel);

		MenuItem allViewItem = new MenuItem(popupMenu, SWT.NONE);
		allViewItem.setImage(AMImages.All_Search_Media.getImage());
		allViewItem.setText(MovieMessages.All_view_media);
		allViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Chips chip = (Chips) e.widget;
				// A "Maker" data tag routes the text to a StudioEntity; any other tag routes it to
				// a SeriesEntity.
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
	 * Popup menu for an actor picture
	 *
	 * @param actorBtn
	 * @return
	 */
	private Menu getActorPopupMenu(Picture actorBtn) {

		// Builds the right-click menu for one actor picture; each item reads the actor name from
		// the picture's data.
		Menu popupMenu = new Menu(actorBtn);

		MenuItem allViewItem = new MenuItem(popupMenu, SWT.NONE);
		allViewItem.setImage(AMImages.All_View_Actor_Media.getImage());
		allViewItem.setText(MovieMessages.All_view_media);
		allViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The picture data is the stored actor name, not the localized display name, so
				// the lookups match the DB.
				String actorName = (String) actorBtn.getData();

				// Looks in the media DB first; if the name is missing, a placeholder entity is
				// used, with the name as both ID and name and the media type of the current entry.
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

				try {
					// A favourite is an AMDB actor with a rate above zero, so the local DB is
					// checked first.
					ActorEntity dbEntity = AMDB.getActorDB().getActorByName(actorName, IDBConnection.DBType.AMDB);
					if (dbEntity == null) {
						MediaType mediaType = AMPropService.getInstance().getMediaType();
						// If the actor is missing locally, it is copied from the media DB with its
						// image downloaded and rate 1; if it is not there either, a minimal entry
						// with rate 1 is inserted.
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
						// An existing actor with a positive rate is reported as already
						// registered; one with rate zero is raised to 1 and updated.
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
				// The tag dialog only opens for actors already in the AMDB; otherwise the item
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

				StringSelection stringSelection = new StringSelection(actorName);
				// Uses the AWT system clipboard, with no ownership callback.
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents(stringSelection, null);
			}
		});

		return popupMenu;
	}

	private Image getFileIconImage(MovieFileEntity entity) {

		// A null entry gets the folder icon.
		if (entity == null) {
			return AMImages.Folder.getImage();
		}

		Image iconImg = null;

		// In movie DB mode the extension lookup is skipped, and an unknown extension also falls
		// back to the folder icon.
		if (!isMovieDB) {
			iconImg = AMImages.getFileExtIcon(entity.getFileExt());
		}

		if (iconImg == null) {
			iconImg = AMImages.Folder.getImage();
		}

		return iconImg;
	}

	private void dataLoading(List<IMovieEntity> _mEntityList) {

		// The list is stored before the empty check, so an empty selection keeps the old widget
		// contents while every handler sees an empty list and does nothing.
		mEntityList = _mEntityList;

		if (mEntityList.isEmpty())
			return;

		mEntity = mEntityList.get(0);
		cateKorEngHash.clear();

		try {
			if (mEntity != null) {
				// Refreshed on each load; it also feeds the media group handler and the category
				// click handler.
				mediaType = AMPropService.getInstance().getMediaType();
				if (mediaType == MediaType.Adult) {
					maker_lbl.setText("Studio");
				} else {
					maker_lbl.setText(MovieMessages.Director);
				}

				/*
				 * 복수개 선택일경우에는 평점을 갱신하지 않음
				 */
				if (mEntityList.size() == 1) {
					// Example: a stored rate of 7 shows seven stars, while 0 or 12 shows none.
					int rateNo = mEntity.getMyRate();
					if (rateNo > 0 && rateNo <= 10) {
						myRate.setCurrentNumberOfStars(rateNo);
					} else {
						myRate.setCurrentNumberOfStars(0);
					}

					myRate.redraw();
				}

				if (mEntity.getVideoLength() != 0) {
					// Integer division by 60; for example 5430 becomes 90 followed by the minute
					// suffix.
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

					// The file icon is reused as the chip image when a file length exists; a zero
					// length shows a fixed unknown text instead.
					if (mFile.getVideoLengthFile() != 0) {
						videoLengthFileChip
								.setText((mFile.getVideoLengthFile() / 60) + MovieMessages.Minute);
						videoLengthFileChip.setImage(fileIconImg);
					} else {
						videoLengthFileChip.setText("알수없음");
					}

					videoLengthFileChip.setVisible(true);
					videoLengthFileChip.redraw();

					// A force-synced file shows a fixed marker text in place of its part number.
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

				// The maker chip is hidden when the maker is empty, and its text is cleared so a
				// stale value cannot be clicked.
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
					// valueOf throws IllegalArgumentException for a stored name that is not a
					// constant; the catch below keeps the rest of the load going.
					if (Utils.isNotEmpty(mEntity.getSubTitle()) && !subTitleCmb.isDisposed()) {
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
					// 날짜 형식의 라벨은 잘못된 값으로 보고 일괄 정리
					Pattern p = Pattern.compile("[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}");
					// find matches anywhere in the text, so "ABC 2019-05-01" also qualifies. The
					// cleanup runs updateLabelClean across the DB, not only on this entry, and
					// then blanks the label here.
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
				// The description is shown with HTML formatting applied to the styled text.
				GUIHelper.applyHTMLFormating(desc_txt);

				// The choices depend on the entry's own media type string: Adult entries get one
				// set of six groups, and every other type gets a different set of six.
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
					// Only a single selection shows its group. On a read-only combo, setText only
					// selects an existing item, so an unknown value leaves nothing selected.
					mediaGroupCmb.setText(mEntity.getMediaGroup());
				}

				regionCmb.removeAll();
				for (NationType nation : NationType.majorCountryList()) {
					regionCmb.add(nation.toString());
				}

				// A region that matches no known country is appended as an extra item, so the
				// read-only combo can still show it.
				NationType country = NationType.toEnumByKorName(mEntity.getRegion());
				if (country == null) {
					regionCmb.add(mEntity.getRegion());
				}

				if (mEntityList.size() == 1) {
					regionCmb.setText(mEntity.getRegion());
				}

				releasedDate_txt.setText(mEntity.getReleasedDate());

				// Actor widgets from the previous load are disposed before new ones are created.
				for (Control contr : actorGroup.getChildren()) {
					contr.dispose();
				}

				List<String> actorList = mEntity.getEntNameList();

				String groupActorTxt = MovieMessages.Actor;
				// With no actors, two hidden 75x72 buttons keep the group from collapsing, and the
				// title shows "(Unknown)"; otherwise it shows the count, for example "(3)".
				if (actorList.size() <= 0) {
					groupActorTxt = groupActorTxt + " (Unknown)";

					for (int k = 0; k < 2; k++) {
						Button actorBtn = new Button(actorGroup, SWT.NONE);

						GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);
						actorBtn.setVisible(false);
					}
				} else {
					groupActorTxt = groupActorTxt + " (" + actorList.size() + ")";
				}

				actorGroup.setText(groupActorTxt);

				String lang = AMPropService.getInstance().getString(PropType.Lang_EntName);

				// One batch lookup against the AMDB, keyed by name; any name it lacks gets a bare
				// ActorEntity and an error log line.
				Map<String, ActorEntity> actHash = AMDB.getActorDB().getActorInfoList(actorList, IDBConnection.DBType.AMDB);

				ActorEntity ent = null;
				for (String entName : actorList) {

					ent = actHash.get(entName);
					if (ent == null) {
						ent = new ActorEntity(entName);
						logger.error("actor is null : [" + entName + "]");
					}

					Picture actorBtn = new Picture(actorGroup, SWT.NONE, 73, 70);
					actorBtn.addCusorListener();
					actorBtn.setBorderWidth(1);
					actorBtn.setBorderColor(AMColor.COLOR_DARK_GRAY);
					actorBtn.setCornerRadius(3);

					// The Korean name is only displayed when the language preference is Korean and
					// the name exists; the picture data keeps the stored name.
					if (LanguageType.isKorean(lang)) {
						if (Utils.isNotEmpty(ent.getEntNameKor())) {
							entName = ent.getEntNameKor();
						}
					}

					// Example tooltip: "Name, BirthDay:x, Height:y", followed by a new line with
					// the tags when the actor has any.
					String toolTip = entName;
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
					GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);

					if (Utils.isEmpty(ent.getRefUrl()) && Utils.isNotEmpty(mEntity.getPartNo())
							&& (MediaType.Movie.name().equals(fileMediaType)
									|| MediaType.TV.name().equals(fileMediaType))) {
						PartNoManager.getInstance().isNaverPartNoMovie(mEntity.getPartNo());
					}

					byte[] entImage = ent.getEntImage();
					// Without a stored image, the Actor_None icon is encoded to bytes and its
					// temporary Image is disposed at once.
					if (entImage == null) {
						Image blankImg = AMImages.Actor_None.getDescriptor().createImage();
						entImage = ImageUtil.toBytes(blankImg.getImageData());
						blankImg.dispose();
					}
					byte[] imgData = entImage;
					Image actImg;
					try {
						actImg = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
						actorBtn.setImage(actImg);
						actorBtn.setText(entName);
						// Ties the decoded image to the picture, so the image is released when the
						// picture is disposed.
						GUIHelper.addDisposer(actorBtn, new Resource[] { actImg });
					} catch (Exception e) {
						e.printStackTrace();
					}

					actorBtn.setData(ent.getEntName());
					actorBtn.addMouseListener(new MouseListener() {
						@Override
						public void mouseUp(MouseEvent e) {
						}

						@Override
						public void mouseDown(MouseEvent e) {

							if (e.button == 3) { // right click
								return;
							}

							// Other buttons look up the actor in the AMDB, fall back to a
							// name-only entity, and open the view chosen by isMovieDB.
							Picture p = (Picture) e.getSource();

							String actorName = (String) p.getData();

							if (!Utils.isEmpty(actorName)) {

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
					// The right-click path returns early in mouseDown, so this menu handles button
					// 3.
					actorBtn.setMenu(getActorPopupMenu(actorBtn));
				}

				// A lone actor picture is padded with one hidden cell of the same size hint.
				if (actorList.size() == 1) {
					Button actorBtn = new Button(actorGroup, SWT.NONE);
					GridDataFactory.fillDefaults().grab(true, false).hint(75, 72).applyTo(actorBtn);
					actorBtn.setVisible(false);
				}

				for (Control contr : cateComp.getChildren()) {
					contr.dispose();
				}

				String categoryLang = AMPropService.getInstance().getString(PropType.Lang_Category);
				List<String> cateList = mEntity.getCategoryList();
				if (!cateList.isEmpty()) {
					// One listener serves every category chip. For Korean it maps the chip text
					// back through cateKorEngHash; otherwise the chip text is the stored name. It
					// opens the category with the current mediaType.
					SelectionAdapter cateSelectionAdapter = new SelectionAdapter() {
						@Override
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

					Chips cateChip;
					for (String category : cateList) {

						String langCate = category;

						if (LanguageType.isKorean(categoryLang)) {
							// Example: with Korean selected, a stored name is shown under its
							// Korean name, and the hash maps that Korean name back to the stored
							// one.
							langCate = LangService.getInstance().getCategoryKorName(category);
						}

						cateKorEngHash.put(langCate, category);

						cateChip = NebulaHelper.createGeneralBtnChips(cateComp, langCate, null,
								AMColor.getColor(3, 120, 213));
						cateChip.addSelectionListener(cateSelectionAdapter);
					}
				}

				// A null reference URL becomes empty, and the Adult media type always blanks it,
				// which disables the link button.
				String url = mEntity.getRefUrl() == null ? "" : mEntity.getRefUrl();
				if (mediaType == MediaType.Adult) {
					url = "";
				}

				if (Utils.isNotEmpty(url)) {
					refUrl_btn.setEnabled(true);
					refLink_txt.setText(url);
				} else {
					refUrl_btn.setEnabled(false);
					refLink_txt.setText("");
				}

				// Collection chips are rebuilt on each load, and only for movie file entries.
				for (Control contr : myGroupComp.getChildren()) {
					contr.dispose();
				}

				if (mEntity instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity) mEntity;

					try {
						List<String> myGroupKeyList = mFile.getMyGroupList();
						if (!myGroupKeyList.isEmpty()) {
							SelectionAdapter myGroupSelectionAdapter = new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									Chips groupChip = (Chips) e.widget;

									MyGroupEntity entity = (MyGroupEntity) groupChip.getData();

									showMovieFilePart(entity);
								}
							};

							Chips tagChip;
							for (String myGroupKey : myGroupKeyList) {
								// Keys are parsed as integers, and a parse failure is caught
								// below. A key with no group is removed from the file, and the
								// returned list replaces the entry's group list.
								MyGroupEntity myGroup = AMDB.getMyGroupDB().getMyGroup(Integer.parseInt(myGroupKey));
								if (myGroup != null) {
									tagChip = NebulaHelper.createGeneralBtnChips(myGroupComp, myGroup.getGroupName(),
											null, AMColor.getColor(77, 132, 29));

									tagChip.addSelectionListener(myGroupSelectionAdapter);
									// The group entity is stored on the chip, so the shared
									// listener can open it without another lookup.
									tagChip.setData(myGroup);
								} else {
									List<String> latestMyGroup = AMDB.getMyGroupDB().removeMyGroup(mFile, myGroupKey);
									mFile.setMyGroup(latestMyGroup);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("미디어 정보-컬렉션로딩 오류", e);
					}

					// File Info
					folderBtn.setData(mFile.getDirPath());
					// The folder button and the path text both use the directory path.
					date_txt.setText(mFile.getFileDate());
					path_txt.setText(mFile.getDirPath());
					regDate_txt.setText(mFile.getRegDate());
					uid_txt.setText(mFile.getFileUUID());

					// In file mode a virtual entry hides the file group; otherwise size, codec and
					// file name are shown, with size in human-readable units.
					if (!isMovieDB) {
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

				// Relayouts the rebuilt rows before refreshHeights measures them for the scroll
				// minimum.
				actorGroup.layout(true);
				actorGroup.pack();

				cateComp.layout(true, true);

				myGroupComp.layout(true, true);
				comp.pack();

				refreshHeights();
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("미디어 정보 로딩 오류", e);
		}

		// Runs after the load even if it threw; translate returns on its own when mEntity is null.
		boolean isAutoTranslate = AMPropService.getInstance().isAutoTranslate();
		if (isAutoTranslate) {
			translate(true);
		}
	}

	private void refreshHeights() {
		// Same computation as the resize listener: the content height at the current client width.
		Rectangle r = scrolledComposite.getClientArea();
		scrolledComposite.setMinSize(comp.computeSize(r.width, -1));
	}

	@Inject
	@Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieFileEntity _mEntity) {

		// Finds the first loaded file entry with the same path, replaces it with the posted
		// entity, and reloads the whole list; non-file entries and unmatched paths are ignored.
		if (_mEntity != null) {
			for (int i = 0; i < mEntityList.size(); i++) {
				IMovieEntity m = mEntityList.get(i);
				if (m instanceof MovieFileEntity
						&& Objects.equals(((MovieFileEntity) m).getFilePath(), _mEntity.getFilePath())) {
					mEntityList.set(i, _mEntity);

					dataLoading(mEntityList);
					return;
				}
			}
		}
	}

	private void showMovieDBPart(AMEntity selectedItem) {
		// Tags the entity with this part's ID as the event source before the view is opened.
		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");
		// The display type preference picks the table or gallery view; that view receives the
		// entity through the data-loading topic.
		if (AMPropService.getInstance().getMediaDisplayType() == MediaDisplayType.Table) {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Table", false);
		} else {
			amPartService.onlyShowPart("com.brametix.movie.partdescriptor.moviedb.Gallery", false);
		}

		eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", selectedItem);
	}

	private void showMovieFilePart(AMEntity selectedItem) {

		selectedItem.setEventPartId("com.brametix.movie.partdescriptor.InfoMediaPart");

		String partId = "com.brametix.movie.partdescriptor.moviefile.Gallery";

		// The gallery ID is converted by PartsHelper and then given the ":info" suffix before the
		// part is shown.
		partId = PartsHelper.convertDisplayPartId(partId);

		partId += ":" + "info";

		MPart part = amPartService.onlyShowPart(partId, true);
		// The entity is only sent, and the part only fixed, when the shown part's object is an
		// AMPart.
		if (part.getObject() instanceof AMPart) {
			AMPart entityPart = (AMPart) part.getObject();
			entityPart.sendEntity(selectedItem);

			PartsHelper.setFixedPart(part);
		}
	}

	@Override
	public void refresh() {

	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {
		// Sub-entity selections are handled exactly like main selections.
		receiveSelectedEntity(entityList);
	}

	protected void receiveSelectedEntity(List<Object> entityList) {

		// Returns on an empty list, and when the widgets are already disposed.
		if (entityList.isEmpty()) {
			return;
		}

		if (actorGroup.isDisposed()) {
			return;
		}

		// The current list is cleared in place; a first element of any other type leaves it empty
		// and skips loading.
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
			// Index entries are turned into DB movie files by path, and paths with no match are
			// dropped; for example, three entries with one unknown path load two.
			entityList.stream().forEach(m -> {
				MovieFileEntity mEntity = AMDB.getMovieFileDB()
						.getMovieFile(((LireEntity) m).getFilePath());

				if (mEntity != null) {
					mEntityList.add(mEntity);
				}
			});

			dataLoading(mEntityList);
		}

	}

	@PreDestroy
	public void infoMediaPart_PreDestroy() {
		// Disposing actorGroup here makes any later selection event stop at the isDisposed check.
		if (actorGroup.isDisposed() == false) {
			actorGroup.dispose();
		}
	}

	public void indexEntityPlay(LireEntity indexEntity) {
	}

	@Inject
	@Optional
	public void eventAutoTranslate(@UIEventTopic("TOPIC_BRAMETIX/AUTO_TRANSLATE") boolean auto) {
		// Forwards the topic's flag: true translates, false restores the original texts.
		this.translate(auto);
	}

	public void translate(boolean auto) {
		if (mEntity == null) {
			return;
		}
		// Without auto, the untranslated title and description are restored from the entity.
		if (!auto) {
			title_txt.setText(mEntity.getTitle());
			desc_txt.setText(mEntity.getDesc());
		} else {
			try {

				GoogleTranslator gt = new GoogleTranslator();

				String title = mEntity.getTitle();
				String desc = mEntity.getDesc();

				if (Utils.isEmpty(title) && Utils.isEmpty(desc)) {
					return;
				}

				// Nothing is translated when either text already contains Hangul, or when both
				// texts are empty.
				if (PatternUtil.isIncludeHangul(title) || PatternUtil.isIncludeHangul(desc)) {
					return;
				}

				if (Utils.isNotEmpty(title)) {
					gt.addTargetText(title);
				}

				if (Utils.isNotEmpty(desc)) {
					gt.addTargetText(desc);
				}

				// The language is detected automatically and the target is "ko"; each result is
				// found by its original text.
				TransResult result = gt.translate("auto", "ko");

				String tTitle = result.getTrans(title);
				// Only non-empty translations replace the text; on any failure the error is logged
				// and the originals stay shown.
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
}
