/*
 * Builds a player tab panel that shows the current movie file's cover and thumbnail, its
 * descriptive metadata, its file details, a 0–10 star rating, and delete and convert-to-mp4
 * actions. The constructor lays out every widget once through createUI, which calls createInfoComp
 * and then createFileInfoComp, and these assign the widget fields. dataLoading later fills those
 * widgets from the main player's current file and stores that file in entity. The rating controls
 * write the entity back to the movie file database and restore the previous rating if the write
 * throws. Delete is forwarded to the event broker, and conversion runs ffmpeg inside a progress
 * dialog.
 */
package com.brametix.vlcplayer.comps.internal;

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
import com.brametix.vlcplayer.helper.DesignHelper;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.vlcplayer.comps.IPlayerTabComposite;
import com.brametix.vlcplayer.player.IMainPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
 * dataLoading is the only method here that sets entity, so entity stays null until its first call,
 * and the rating and convert listeners check for that before touching it.
 */
public class MediaInfoComp extends Composite implements IPlayerTabComposite{
	private IEventBroker eventBroker;
	IMainPlayer mainPlayer;
	/**
	 * Typed as IFileEntity, but every listener casts it to MovieFileEntity, and dataLoading only
	 * ever assigns a MovieFileEntity.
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
	StarRating sr;
	Text fileNameText;
	Text folderText;
	Text fileDateText;
	Text fileSizeText;
	Text codecText;
	Chips convertBtn;
	/**
	 * Holds the dispose listener now attached to cover, so the next dataLoading can detach it
	 * before attaching one for the new image; thumbDisposer plays the same role for thumbnail.
	 */
	DisposeListener coverDisposer;
	DisposeListener thumbDisposer;
	
	/**
	 * All widgets exist once the constructor returns, so dataLoading may only be called after
	 * construction; eventBroker is used by the delete and convert chips.
	 */
	public MediaInfoComp(IMainPlayer mainPlayer, Composite parent, int style, IEventBroker eventBroker) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;
		createUI();
	}

	public void createUI() {
		// With a single column, the image strip, the info group and the file group stack
		// vertically in the order createUI creates them.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(this);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(data);
		
		
		imageComp = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(imageComp);
		// Height hint of 190 for the image strip; dataLoading scales both images to a height of
		// 150, which leaves room for the separator above them.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 190).grab(true, false).applyTo(imageComp);
	
		TitledSeparator sep1 = new TitledSeparator(imageComp, SWT.NONE);
		// Spans both columns so the separator sits above the cover and thumbnail, which share the
		// row below it side by side.
		GridDataFactory.fillDefaults().span(2, -1).grab(true, false).applyTo(sep1);
		sep1.setText("커버/썸네일");
		
		cover = new Label(imageComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(cover);

		thumbnail = new Label(imageComp, SWT.NONE );
		GridDataFactory.fillDefaults().grab(true, true).applyTo(thumbnail);
		
		createInfoComp();
		
		createFileInfoComp();
		
	}
	
	/**
	 * Builds a collapsible group in a two-column grid: a rating row spanning both columns, then
	 * read-only fields, each created right after its caption label so that each label and field
	 * pair fill one row.
	 */
	public void createInfoComp() {
		//정보
		PGroup basicGroup = new PGroup(this, SWT.SMOOTH);
		basicGroup.setFont(AMFonts.getSmallBoldFont());
		basicGroup.setText(MovieMessages.Basic_info);
		basicGroup.setImage(AMImages.Movie.getImage());
		basicGroup.setStrategy(new FormGroupStrategy(basicGroup));
		basicGroup.setToggleRenderer(new TwisteToggleRenderer());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(basicGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(basicGroup);

		
		
		//-------------- MYRATE
		Group myRateGroup = new Group(basicGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(2).applyTo(myRateGroup);
		myRateGroup.setText("나의 평가(관심작품)");
		// Spans both columns of basicGroup so the reset chip and stars sit on a row of their own.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(myRateGroup);
		
		Chips resetBtn = new Chips(myRateGroup, SWT.PUSH);
		resetBtn.setChipsBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setPushedStateBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setForeground(AMColor.getColor(220, 220, 220));
		GridDataFactory.fillDefaults().hint(30, -1).grab(false, false).applyTo(resetBtn);
		resetBtn.setText("0");
		resetBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only when the rating is above 0, so pressing the chip at 0 writes nothing;
				// for example, at 7 stars it sets the stars and the entity's rating to 0 and
				// saves.
				int myRate = sr.getCurrentNumberOfStars();
				if(myRate > 0) {
					sr.setCurrentNumberOfStars(0);
					sr.redraw();
					// Before the first dataLoading, the stars clear on screen but nothing is
					// saved.
					if(entity != null) {
						MovieFileEntity mEntity = (MovieFileEntity)entity;
						mEntity.setMyRate(0);
						//Update db
						try {
							// On a database failure the entity and stars go back to the previous
							// value and the user is told.
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
						} catch (Exception e1) {
							e1.printStackTrace();
							mEntity.setMyRate(myRate);
							sr.setCurrentNumberOfStars(myRate);
							sr.redraw();
							AMDialog.error("실패", "평가 저장중 오류가 발생하였습니다.\n" + "오류내용:" + e1.getMessage());
						}
					}	
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// The reset listener above reads sr only when clicked, which happens after createInfoComp
		// has finished and sr has been assigned.
		sr = new StarRating(myRateGroup, SWT.NONE);
		sr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		sr.setSizeOfStars(StarRating.SIZE.SMALL);
		// The rating is kept as a star count from 0 to 10.
		sr.setMaxNumberOfStars(10);
		sr.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the entity's previous rating so a failed save can restore it; for example,
				// with an old rating of 3, clicking 8 sets the entity to 8, and if the update
				// throws, both the entity and the stars go back to 3.
				int myRate = sr.getCurrentNumberOfStars();
				if(entity != null) {
					MovieFileEntity mEntity = (MovieFileEntity)entity;
					int oldRate = mEntity.getMyRate();
					mEntity.setMyRate(myRate);
					//Update db
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
					} catch (Exception e1) {
						e1.printStackTrace();
						mEntity.setMyRate(oldRate);
						sr.setCurrentNumberOfStars(oldRate);
						sr.redraw();
						AMDialog.error("실패", "평가 저장중 오류가 발생하였습니다.\n" + "오류내용:" + e1.getMessage());
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		//----------
		
		int label_width = 60;
		//파트번호(넘버)
		Label label = new Label(basicGroup, SWT.NONE);
		label.setText("파트번호");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		partNoText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(partNoText);
		partNoText.setText("");
		
		//타이틀
		label = new Label(basicGroup, SWT.NONE);
		label.setText("타이틀");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		// Multi-line fields get a fixed height hint (30, or 60 for the description) with a
		// vertical scrollbar, so long text scrolls inside the field instead of growing the group.
		titleText = new Text(basicGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30).applyTo(titleText);
		titleText.setText("");
		
		//발매일
		label = new Label(basicGroup, SWT.NONE);
		label.setText("출시일");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		releasedDateText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY );
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(releasedDateText);
		releasedDateText.setText("");
		
		//스튜디오/감독
		makerLbl = new Label(basicGroup, SWT.NONE);
		makerLbl.setText("스튜디오");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(makerLbl);
		makerText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY );
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(makerText);
		makerText.setText("");
		
		//Label(레이블)
		label = new Label(basicGroup, SWT.NONE);
		label.setText("라벨");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		labelText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY );
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(labelText);
		labelText.setText("");
		
		
		//Actor(배우)
		label = new Label(basicGroup, SWT.NONE);
		label.setText("배우");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		actorText = new Text(basicGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30).applyTo(actorText);
		actorText.setText("");
		
		//Category(분류)
		label = new Label(basicGroup, SWT.NONE);
		label.setText("분류");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		cateText =  new Text(basicGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30).applyTo(cateText);
		cateText.setText("");
		
		
		//나의 태그(작품의 정보를 참고해서 사용자가 추가한 태그)
		label = new Label(basicGroup, SWT.NONE);
		label.setText("나의태그");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		myTagText =  new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(myTagText);
		myTagText.setText("");
		
		//설명
		label = new Label(basicGroup, SWT.NONE);
		label.setText("설명");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		descText = new Text(basicGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).applyTo(descText);
		descText.setText("");
		
	}
	
	/**
	 * Builds the second collapsible group with the same label and field grid, followed by an
	 * action row for the delete and convert chips.
	 */
	public void createFileInfoComp() {
		PGroup fileGroup = new PGroup(this, SWT.SMOOTH);
		fileGroup.setFont(AMFonts.getSmallBoldFont());
		fileGroup.setText("파일 정보");
		fileGroup.setImage(AMImages.Movie_File.getImage());
		fileGroup.setStrategy(new FormGroupStrategy(fileGroup));
		fileGroup.setToggleRenderer(new TwisteToggleRenderer());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(fileGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileGroup);
		
		int label_width = 60;
		//FileName(파일명)
		Label label = new Label(fileGroup, SWT.NONE);
		label.setText("파일명");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		fileNameText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileNameText);
		fileNameText.setText("");
		
		//Folder(폴더)
		label = new Label(fileGroup, SWT.NONE);
		label.setText("폴더 위치");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		folderText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(folderText);
		folderText.setText("");
		
		//최근 수정일
		label = new Label(fileGroup, SWT.NONE);
		label.setText("최근 수정일");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		fileDateText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileDateText);
		fileDateText.setText("");
		
		
		//파일 사이즈
		label = new Label(fileGroup, SWT.NONE);
		label.setText("파일 크기");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		fileSizeText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileSizeText);
		fileSizeText.setText("");
		
		//코덱/해상도
		label = new Label(fileGroup, SWT.NONE);
		label.setText("코덱/해상도");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(label);
		codecText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(codecText);
		codecText.setText("");
		
		
		Composite fileActionComp = new Composite(fileGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(fileActionComp);
		// The action row spans both columns of fileGroup; its grid has four columns, of which the
		// two chips use the first two.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(fileActionComp);
		
		Chips deleteBtn = new Chips(fileActionComp, SWT.PUSH);
		DesignHelper.setActionChipColor(deleteBtn);
		deleteBtn.setText("삭제");
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// send delivers the event synchronously to the topic's subscribers; this here is
				// the anonymous adapter, not the panel.
				eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
			};
		});
		
		// Kept as a field so dataLoading can enable or disable it for each file's extension.
		convertBtn = new Chips(fileActionComp, SWT.PUSH);
		DesignHelper.setActionChipColor(convertBtn);
		convertBtn.setText("mp4로 변환");
		convertBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(entity != null) {
					MovieFileEntity mEntity = (MovieFileEntity)entity;
					// The steps are: return at once for an mp4 file (case-insensitive), put the
					// target beside the source with a .mp4 extension, stop if it already exists,
					// ask for confirmation, announce the change, then convert.
					if("mp4".equalsIgnoreCase(mEntity.getFileExt())){
						return;
					}
					
					String orgFilePath = mEntity.getFilePath();
					String destFilePath = mEntity.getFilePathExceptExt() + ".mp4";
					File checkFile = new File(destFilePath);
					// Stops the conversion so that an existing mp4 at the target path is never
					// overwritten.
					if(checkFile.exists()) {
						//이미 변환됨
						AMDialog.warning("경고", "변환하려고 하는 mp4파일이 이미 존재합니다.");
						return;
					}
					
					boolean isConfirm = AMDialog.isConfirmed(getShell(), "확인", "해당 영상을 MP4로 변환하시겠습니까 ?" +
							"\n 해당 작업은 파일크기에 따라 다소 시간이 소요됩니다.");
					if(!isConfirm) {
						return;
					}
					
					// post is asynchronous, so subscribers to this topic may run after the
					// conversion has started.
					eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "convert");
					ProgressMonitorDialog lDialog = new ProgressMonitorDialog(getShell());
					  lDialog.open();
					  try{
					     // The first true runs the runnable on a worker thread, and the second
					     // true shows a cancel button.
					     lDialog.run(true,//Run operation
					        true,//Cancelable
					        new IRunnableWithProgress() {// Runnable
					           @Override
					           public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					             SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					             subMonitor.setTaskName("mp4로 변환중....다소 시간이 소요됩니다.");

					             // The bar shows 70 of 100 while ffmpeg runs, and done completes
					             // it once the call returns or fails.
					             subMonitor.worked(70);
					             FFMpeg ffmpeg = JavaCVService.getInstance().getFFMpeg();
					             try {
					            	 ffmpeg.convertVideo(orgFilePath, destFilePath);
					            	 // Dialogs go through GUIHelper.syncExec because this runnable
					            	 // is on a worker thread, and SWT widgets may only be used on
					            	 // the display thread.
					            	 GUIHelper.syncExec(()-> AMDialog.inform("성공", "작업이 완료되었습니다."));
					             } catch (Exception e) {
					            	e.printStackTrace();
					            	GUIHelper.syncExec(()-> AMDialog.error("실패", "파일 변환중 오류가 발생하였습니다.\n" + "오류내용:" + e.getMessage()));
								}
					             subMonitor.done();
					        }
					  });
					   
					  } catch(InvocationTargetException| InterruptedException ex) {
					     ex.printStackTrace();
					  } finally {
					     // Closes the dialog whether the run completes or throws.
					     lDialog.close();
					  }	
				}
			};
		});
	}

	@Override
	public void dataLoading() {
		System.out.println(getClass() + " : dataloading");
		MovieFileEntity mEntity = mainPlayer.getCurrentFile();
		this.entity = mEntity;
		
		// The Adult media type keeps the studio caption, and any other value switches the caption
		// to director.
		if(MediaType.Adult.name().equals(mEntity.getMediaType())) {
			makerLbl.setText("스튜디오");
		}else {
			makerLbl.setText("감독");
		}
		// The chip is hidden on every load, while its enabled state still follows the extension:
		// disabled for mp4, enabled otherwise.
		convertBtn.setVisible(false);
		if("mp4".equalsIgnoreCase(mEntity.getFileExt())) {
			convertBtn.setEnabled(false);
		}else {
			convertBtn.setEnabled(true);
		}
		
		sr.setCurrentNumberOfStars(mEntity.getMyRate());
		sr.redraw();
		// SWT Text.setText rejects null, so every getter used below must return a non-null string.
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
		Long fileSize = mEntity.getFileSize();
		// Integer division truncates; for example, 2,345,678 bytes becomes 2345 and is shown as
		// "2,345KB".
		fileSize = fileSize/1000;
		
		// The pattern groups digits by thousands, using the separator of the default locale.
		DecimalFormat df = new DecimalFormat("###,###");
		
		fileSizeText.setText(df.format(fileSize) + "KB");
		fileDateText.setText(mEntity.getFileDate());
		byte[] coverData = mEntity.getCover();
		if(coverData == null) {
			//default cover 
			coverData = ImageUtil.byteFromImageData(AMImages.None_Image_Cover.getImage().getImageData());
		}
		if(coverData != null) {
			// Scales to a height of 150 so the image fits inside the 190-high strip.
			coverData = ImageUtil.resizeFitHeight(coverData, 150);
		}
		
		if(coverData != null) {
			// SWT images hold native resources that garbage collection does not release. The
			// dispose listener frees the current one when its label is disposed, and a replaced
			// one is freed here.
			final Image coverImage = new Image(Display.getDefault(), new ByteArrayInputStream(coverData));
			// The old image is taken before setImage so it can be freed once the label no longer
			// shows it; freeing it earlier would leave the label painting a disposed image.
			Image oldCover = cover.getImage();
			cover.setImage(coverImage );
			if (coverDisposer != null) {
				// Removes the previous listener, whose image is freed just below, so that the
				// label keeps exactly one listener and it is tied to the image now shown.
				cover.removeDisposeListener(coverDisposer);
			}
			if (oldCover != null && !oldCover.isDisposed()) {
				oldCover.dispose();
			}
			
			cover.addDisposeListener(coverDisposer = new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// The guard keeps the image from being disposed twice if it has already been
					// freed.
					if (!coverImage.isDisposed()) { 
						coverImage.dispose();
					}
				}
			});
		}
		
		byte[] thumbData = mEntity.getThumb();
		// The thumbnail follows the same fallback, scaling and disposal steps as the cover.
		if(thumbData == null) {
			//non thumb
			thumbData = ImageUtil.byteFromImageData(AMImages.None_Image_Thumb.getImage().getImageData());
		}
		if(thumbData != null) {
			thumbData = ImageUtil.resizeFitHeight(thumbData, 150);
		}
		if(thumbData != null) {
			final Image thumbImage = new Image(Display.getDefault(), new ByteArrayInputStream(thumbData));
			Image oldThumb = thumbnail.getImage();
			thumbnail.setImage(thumbImage );
			if (thumbDisposer != null) {
				thumbnail.removeDisposeListener(thumbDisposer);
			}
			if (oldThumb != null && !oldThumb.isDisposed()) {
				oldThumb.dispose();
			}
			thumbnail.addDisposeListener(thumbDisposer = new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (!thumbImage.isDisposed()) { 
						thumbImage.dispose();
					}
				}
			});
		}
		// Re-lays out and packs the strip so it fits the sizes of the newly set images.
		imageComp.layout(true);
		imageComp.pack();
	}
	
	@Override
	public void dispose() {
		System.out.println("MediaInfoComp dispose");
		// Disposing the two labels first fires their dispose listeners, which free the images; the
		// isDisposed checks let dispose run more than once without error before super disposes the
		// rest.
		if(!cover.isDisposed()) {
			cover.dispose();
		}
		if(!thumbnail.isDisposed()) {
			thumbnail.dispose();
		}
		super.dispose();
	}


	
}
