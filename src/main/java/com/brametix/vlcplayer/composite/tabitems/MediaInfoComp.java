/*
 * Builds a player tab that shows one movie file's metadata, a personal star rating of up to ten
 * stars, file details and cover and thumbnail images, and lets the user rate, delete or convert
 * the file. The constructor builds every widget once, through createUI, then createInfoComp and
 * createFileInfoComp. Later, dataLoading pulls the player's current file into the entity field and
 * copies its values into those widgets, so it must run after construction and again whenever the
 * current file changes. The rating and convert handlers read that shared entity and do nothing
 * while it is null. Deletion requests and pre-conversion notices go out on the event broker
 * instead of being carried out here.
 */
package com.brametix.vlcplayer.composite.tabitems;

import com.brametix.core.fonts.AMFonts;
import com.brametix.dbs.AMDB;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.FFMpeg;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.chips.Chips;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.composite.IPlayerTabComposite;
import com.brametix.vlcplayer.helper.DesignHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

import javax.annotation.PreDestroy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds references to every value widget so dataLoading can rewrite them in place; no widget is
 * recreated when the shown file changes.
 */
public class MediaInfoComp implements IPlayerTabComposite {
	Composite mainComposite;
	private IEventBroker eventBroker;
    IAMRCPPlayer mainPlayer;
    /**
     * File shown now, set only by dataLoading; every handler casts it to MovieFileEntity, so it
     * must be that type whenever it is non-null.
     */
    IFileEntity entity;
    
    Composite imageComp;
    Label cover;
    Label thumbnail;

    Label makerLbl;

    Text partNoText;
    Text releasedDateText;
    Text makerText;
    Text labelText;
    Text titleText;
    Text descText;
    Text actorText;
    Text cateText;
    Text myTagText;

    /**
     * Star widget whose count mirrors the entity's myRate; the handlers roll it back when saving
     * to the DB fails.
     */
    StarRating sr;
    Text fileNameText;
    Text folderText;
    Text fileDateText;
    Text fileSizeText;
    Text codecText;
    /**
     * Kept as a field because dataLoading enables or disables it for each file.
     */
    Chips convertBtn;


	/**
	 * mainComposite is assigned before createUI because every builder method attaches its widgets
	 * to it; the widgets stay empty until dataLoading runs.
	 */
	public MediaInfoComp(IAMRCPPlayer mainPlayer, Composite parent, int style,IEventBroker eventBroker) {
		this.mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;

		createUI();
	}

	//top - 이미지(cover,thumb)
	//mid - 기본 정보 - group
	//bottom - 파일 정보 - group
	public void createUI() {
		// One column stacks the image strip, the basic-info group and the file-info group from top
		// to bottom, in the order they are created.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(mainComposite);
        GridData data1 = new GridData(SWT.FILL,SWT.FILL,true,true);
		mainComposite.setLayoutData(data1);

		//이미지 부분
		imageComp = new Composite(mainComposite,SWT.NONE);
    	GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(imageComp);
    	// The strip gets a fixed 190-pixel height hint and does not grab vertical space;
    	// dataLoading scales both images to 150 pixels high.
    	GridDataFactory.fillDefaults().hint(SWT.DEFAULT,190).grab(true,false).applyTo(imageComp);


		TitledSeparator sep1 = new TitledSeparator(imageComp, SWT.NONE);
        // Spanning both columns puts the cover and thumbnail labels together on the next row, side
        // by side.
        GridDataFactory.fillDefaults().span(2,SWT.DEFAULT).grab(true, false).applyTo(sep1);
        sep1.setText("커버/썸네일");

        cover = new Label(imageComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(cover);

		thumbnail = new Label(imageComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(thumbnail);


		createInfoComp();
		createFileInfoComp();
	}


	//기본 정보 및 나의 평가
	public void createInfoComp() {
		PGroup basicGroup = new PGroup(mainComposite, SWT.SMOOTH);
    	basicGroup.setFont(AMFonts.getSmallBoldFont());
    	basicGroup.setText(MovieMessages.Basic_info);
    	basicGroup.setImage(AMImages.Movie.getImage());
    	basicGroup.setStrategy(new FormGroupStrategy(basicGroup));
    	basicGroup.setToggleRenderer(new TwisteToggleRenderer());

    	// Two columns: each row pairs a caption with a 60-pixel width hint and a value field that
    	// grabs the remaining width.
    	GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(basicGroup);
    	GridDataFactory.fillDefaults().grab(true,false).applyTo(basicGroup);

        Group myRateGroup	 = new Group(basicGroup,SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0,0).numColumns(2).applyTo(myRateGroup);
        myRateGroup.setText("나의 평가(관심작품)");
        // Spans both columns; inside it, the reset chip and the star widget share a single row.
        GridDataFactory.fillDefaults().span(2,1).grab(true,false).applyTo(myRateGroup);


        Chips resetBtn = new Chips(myRateGroup, SWT.NONE | SWT.PUSH);
		resetBtn.setChipsBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setPushedStateBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setForeground(AMColor.getColor(220,220,220));
		GridDataFactory.fillDefaults().hint(30,SWT.DEFAULT).grab(false,false).applyTo(resetBtn);
		// The "0" chip clears the rating.
		resetBtn.setText("0");
		resetBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset acts only when stars are set; at 0 it neither redraws nor writes to the
				// DB. The captured count, for example 7, is what gets restored if the update
				// throws.
				int myRate = sr.getCurrentNumberOfStars();
				if(myRate>0) {
					sr.setCurrentNumberOfStars(0);
					sr.redraw();
					if(entity!=null) {
						MovieFileEntity mEntity = (MovieFileEntity)entity;
						// The entity is changed before the DB call. If the update throws, the
						// previous rate is restored on the entity and the screen.
						mEntity.setMyRate(0);
						try {
							// 평가 점수를 DB에 반영
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
						} catch (Exception ex) {
							ex.printStackTrace();
							mEntity.setMyRate(myRate);
							sr.setCurrentNumberOfStars(myRate);
							sr.redraw();
							AMDialog.error("실패", "평가 점수 저장중 오류가 발생하였습니다.\n오류내용:"+ex.getMessage());
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});


        // The reset listener above refers to sr before this assignment, which works because that
        // listener only runs on a click, after createInfoComp has returned.
        sr = new StarRating(myRateGroup, SWT.NONE);
        sr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		sr.setSizeOfStars(StarRating.SIZE.SMALL);
		// Rating range is 0 to 10; the reset chip is the only way back to 0 shown here.
		sr.setMaxNumberOfStars(10);
		sr.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The widget already shows the clicked count, so only the entity and the DB are
				// updated. prevRate is read from the entity, not the widget, so a failed save
				// brings back the last stored value: clicking 8 over a saved 5 returns to 5.
				int myRate = sr.getCurrentNumberOfStars();
				if(entity!=null) {
					MovieFileEntity mEntity = (MovieFileEntity)entity;
					int prevRate = mEntity.getMyRate();
					mEntity.setMyRate(myRate);
					try {
						// 평가 점수를 DB에 반영
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
					} catch (Exception ex) {
						ex.printStackTrace();
						mEntity.setMyRate(prevRate);
						sr.setCurrentNumberOfStars(prevRate);
						sr.redraw();
						AMDialog.error("실패", "평가 점수 저장중 오류가 발생하였습니다.\n오류내용:"+ex.getMessage());
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

        // Shared caption width for every label in this group.
        int label_width = 60;
        Label lbl2 = null;
        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("파트번호");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);

        partNoText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(partNoText);
        partNoText.setText("");


        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("타이틀");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        // Multi-line fields (title, actors, categories, description) get a fixed height hint of 30
        // or 60 pixels and a vertical scrollbar, so long text scrolls instead of growing the
        // group.
        titleText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY|SWT.MULTI| SWT.V_SCROLL|SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,30).applyTo(titleText);
        titleText.setText("");

        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("출시일");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        releasedDateText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,SWT.DEFAULT).applyTo(releasedDateText);
        releasedDateText.setText("");


        // Kept as a field, unlike the other captions, because dataLoading changes its text
        // according to the media type.
        makerLbl = new Label(basicGroup,SWT.NONE);
        makerLbl.setText("스튜디오");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(makerLbl);
        makerText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,SWT.DEFAULT).applyTo(makerText);
        makerText.setText("");

        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("라벨");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        labelText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,SWT.DEFAULT).applyTo(labelText);
        labelText.setText("");



        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("배우");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        actorText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY|SWT.MULTI| SWT.V_SCROLL|SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,30).applyTo(actorText);
        actorText.setText("");


        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("분류");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        cateText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY|SWT.MULTI| SWT.V_SCROLL|SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,30).applyTo(cateText);
        cateText.setText("");

        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("나의태그");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        myTagText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,SWT.DEFAULT).applyTo(myTagText);
        myTagText.setText("");





        lbl2 = new Label(basicGroup,SWT.NONE);
        lbl2.setText("설명");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        descText = new Text(basicGroup,SWT.BORDER | SWT.READ_ONLY|SWT.MULTI| SWT.V_SCROLL|SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT,60).applyTo(descText);
        descText.setText("");

	}

	public void createFileInfoComp() {
		PGroup fileGroup = new PGroup(mainComposite, SWT.SMOOTH);
		fileGroup.setFont(AMFonts.getSmallBoldFont());
		fileGroup.setText("파일 정보");
		fileGroup.setImage(AMImages.Movie_File.getImage());
		fileGroup.setStrategy(new FormGroupStrategy(fileGroup));
		fileGroup.setToggleRenderer(new TwisteToggleRenderer());

		// Same two-column layout of caption and value as the basic-info group.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(fileGroup);
    	GridDataFactory.fillDefaults().grab(true,false).applyTo(fileGroup);

    	 int label_width = 60;

    	 Label lbl = new Label(fileGroup,SWT.NONE);
    	 lbl.setText("파일명");
    	 GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl);
    	 fileNameText = new Text(fileGroup,SWT.BORDER | SWT.READ_ONLY);
    	 GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(fileNameText);
    	 fileNameText.setText("");

    	lbl = new Label(fileGroup,SWT.NONE);
    	lbl.setText("폴더 위치");
    	GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl);
    	folderText = new Text(fileGroup,SWT.BORDER | SWT.READ_ONLY);
    	GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(folderText);
    	folderText.setText("");


    	lbl = new Label(fileGroup,SWT.NONE);
    	lbl.setText("최근 수정일");
    	GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl);
    	fileDateText = new Text(fileGroup,SWT.BORDER | SWT.READ_ONLY);
    	GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(fileDateText);
    	fileDateText.setText("");

    	Label lbl2 = new Label(fileGroup,SWT.NONE);
        lbl2.setText("파일 크기");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        fileSizeText = new Text(fileGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(fileSizeText);
        fileSizeText.setText("");


        lbl2 = new Label(fileGroup,SWT.NONE);
        lbl2.setText("코덱/해상도");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width,SWT.DEFAULT).grab(false,false).applyTo(lbl2);
        codecText = new Text(fileGroup,SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).grab(true,false).applyTo(codecText);
        codecText.setText("");



		Composite fileActionComp = new Composite(fileGroup, SWT.NONE);
		// Four columns with two chips added, so the delete and convert chips sit side by side at
		// the left of a row that spans the group.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(fileActionComp);
		GridDataFactory.fillDefaults().span(2,1).grab(true,false).applyTo(fileActionComp);


        //삭제 버튼
		Chips deleteBtn = new Chips(fileActionComp, SWT.NONE | SWT.PUSH);
		DesignHelper.setActionChipColor(deleteBtn);
		deleteBtn.setText("삭제");
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The file is not deleted here. send delivers the request synchronously to the
				// topic's subscribers, and this tab's fields are left as they are.
				eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
			}
		});



		//Mp4 변환처리
		convertBtn = new Chips(fileActionComp, SWT.NONE | SWT.PUSH);
		DesignHelper.setActionChipColor(convertBtn);
		convertBtn.setText("mp4로 변환");
		convertBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks run in order: nothing loaded, extension already mp4 (case-insensitive),
				// target already present, user declines. Each one returns before any event is
				// posted or work starts.
				if(entity!=null) {
					MovieFileEntity mEntity = (MovieFileEntity)entity;
					if("mp4".equalsIgnoreCase(mEntity.getFileExt())) {
						return;
					}
					String orgFilePath = mEntity.getFilePath();
					// Target is the same path with an mp4 extension; for example, /v/a.avi becomes
					// /v/a.mp4. An existing file there stops the action instead of being
					// overwritten.
					String destFilePath = mEntity.getFilePathExceptExt()+".mp4";
					File checkFile = new File(destFilePath);
					if(checkFile.exists()) {
						AMDialog.warning("경고", "변환하려고 하는 mp4파일이 이미 존재합니다.");
						return;
					}

					boolean isConfirm = AMDialog.isConfirmed(mainComposite.getShell(), "확인", "해당 영상을 MP4로 변환하시겠습니까 ?\n 해당 작업은 파일크기에 따라 다소 시간이 소요됩니다.");
					if(!isConfirm) {
						return;
					}
					// post delivers asynchronously, so subscribers may handle the "convert" notice
					// after conversion has already started.
					eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "convert");
					// The dialog is opened here and closed in the finally block, so it goes away
					// even when run throws.
					ProgressMonitorDialog lDialog = new ProgressMonitorDialog(mainComposite.getShell());
					lDialog.open();
					try {
						// fork=true runs the runnable outside the UI thread, so the wait does not
						// freeze the shell; cancelable=true shows a cancel button.
						lDialog.run(true, true, new IRunnableWithProgress() {
							   @Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {

								   SubMonitor subMonitor = SubMonitor.convert(monitor,100);
								   subMonitor.setTaskName("mp4로 변환중....다소 시간이 소요됩니다.");
								   // Reports 70 of 100 units before conversion begins, so the bar
								   // stays at 70% for the whole conversion and fills only at done.
								   subMonitor.worked(70);
								   FFMpeg ffmpeg = JavaCVService.getInstance().getFFMpeg();
								   try {
									   ffmpeg.convertVideo(orgFilePath, destFilePath);
									   // The result dialogs are passed to GUIHelper.syncExec
									   // because this code runs off the UI thread. Conversion
									   // errors are caught here, so run returns normally and the
									   // dialog still closes.
									   GUIHelper.syncExec( ()-> AMDialog.inform("성공", "작업이 완료되었습니다."));
								   } catch (Exception e) {
									   e.printStackTrace();
									   GUIHelper.syncExec( ()-> AMDialog.error("실패", "파일 변환중 오류가 발생하였습니다.\n오류내용:"+e.getMessage()));
								   }
								   subMonitor.done();
							   }
						});
					} catch (InvocationTargetException | InterruptedException e2) {
						e2.printStackTrace();
					}finally {
						lDialog.close();
					}
				}
			}
		});

	}


	@Override
	public void dataLoading() {
		// Expects a non-null current file; every later line dereferences mEntity without checking
		// it.
		MovieFileEntity mEntity = mainPlayer.getCurrentFile();
		this.entity = mEntity;

		// Caption text depends on the media type: the Adult type gets one text, every other type
		// or a null type gets the other.
		if(MediaType.Adult.name().equals(mEntity.getMediaType())) {
			makerLbl.setText("스튜디오");
		}else {
			makerLbl.setText("감독");
		}

		convertBtn.setVisible(false);
		// Enabled only for extensions other than mp4, the same test the convert handler repeats
		// before it does any work.
		if("mp4".equalsIgnoreCase(mEntity.getFileExt())) {
			convertBtn.setEnabled(false);
		}else {
			convertBtn.setEnabled(true);
		}

		// Sets the stars from the stored rating without firing the selection listener, so loading
		// writes nothing to the DB.
		sr.setCurrentNumberOfStars(mEntity.getMyRate());
		sr.redraw();

		codecText.setText(mEntity.getCodec());

		releasedDateText.setText(mEntity.getReleasedDate());
		partNoText.setText(mEntity.getPartNo());
		makerText.setText(mEntity.getMaker());
		labelText.setText(mEntity.getLabel());

		actorText.setText(mEntity.getEntNameDisplay());
		cateText.setText(mEntity.getCategoryDisplay());
		myTagText.setText(mEntity.getMyTagDisplay());

		titleText.setText(mEntity.getTitle());
		descText.setText(mEntity.getDesc());

		fileNameText.setText(mEntity.getFileFullName());
		folderText.setText(mEntity.getDirPath());
		// The Long is unboxed and divided by 1000 with integer truncation: 1,234,567 bytes becomes
		// 1234, shown as "1,234KB".
		Long fileSize = mEntity.getFileSize();
		fileSize = fileSize / 1000;
		DecimalFormat df = new DecimalFormat("###,###");
		fileSizeText.setText(df.format(fileSize)+"KB");
		fileDateText.setText(mEntity.getFileDate());

		//Cover설정
		byte[] coverData = mEntity.getCover();
		// A missing cover is replaced by the placeholder image's bytes. The later null checks keep
		// showImage from getting null if conversion or resizing returns null.
		if(coverData==null) {
			coverData = ImageUtil.byteFromImageData(AMImages.None_Image_Cover.getImage().getImageData());
		}
		if(coverData!=null) {
			coverData = ImageUtil.resizeFitHeight(coverData, 150);
		}
		if(coverData!=null) {
			// A new native Image is created on every load; showImage disposes the one it replaces.
			showImage(cover, new Image(Display.getDefault(), new ByteArrayInputStream(coverData)));
		}

		//썸네일 설정
		byte[] thumbData = mEntity.getThumb();
		// Thumbnail follows the same steps as the cover: placeholder when missing, then scaled to
		// 150 pixels high.
		if(thumbData==null) {
			thumbData = ImageUtil.byteFromImageData(AMImages.None_Image_Thumb.getImage().getImageData());
		}
		if(thumbData!=null) {
			thumbData = ImageUtil.resizeFitHeight(thumbData, 150);
		}
		if(thumbData!=null) {
			showImage(thumbnail, new Image(Display.getDefault(), new ByteArrayInputStream(thumbData)));
		}

		// Recomputes the strip's layout and size, because each newly loaded pair of images can
		// have different widths.
		imageComp.layout(true);
		imageComp.pack();


	}

	/**
	 * Shows the decoded image on the label. The label does not release its native handle: the image
	 * it replaces is disposed here, and the last one when the label is disposed (one listener, added
	 * with the first image).
	 */
	private static void showImage(Label label, Image image) {
		Image old = label.getImage();
		label.setImage(image);
		if(old!=null) {
			old.dispose();
		}else {
			// Added only when the label had no image, that is on the first call, so each label
			// gets one listener. It reads getImage when the label is disposed, so it frees
			// whichever image was set last.
			label.addDisposeListener(e -> {
				Image img = label.getImage();
				if(img!=null && !img.isDisposed()) {
					img.dispose();
				}
			});
		}
	}

	@PreDestroy
	public void preDestory() {
		System.out.println("mediaInfo destroy");
		if(!cover.isDisposed()) {
			cover.dispose();
		}
		if(!thumbnail.isDisposed()) {
			thumbnail.dispose();
		}

		if(!mainComposite.isDisposed()) {
			mainComposite.dispose();
		}
	}

	@Override
	public Composite getControl() {
		// Returns the root composite that holds every widget of this tab.
		return mainComposite;
	}

}
