/*
 * A player tab panel for cutting a clip out of the file that is playing. The start and end buttons
 * record the player's current time in milliseconds as a Long in the button's own data, and a null
 * there means the point is unset. They also store a resized snapshot thumbnail, and each then
 * calls cutCalc. cutCalc derives the duration and a suggested file name, and enables the cut
 * button when the range is valid. The cut button runs FFMpeg.cutVideo on a worker thread under a
 * progress dialog. dataLoading clears both points and reloads the timeline gallery shown under the
 * controls.
 */
package com.brametix.vlcplayer.comps.internal;

import com.brametix.core.util.TimeUtils;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.javacv.ffmpeg.FFMpeg;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.nebula.chips.Chips;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.vlcplayer.helper.DesignHelper;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.comps.IPlayerTabComposite;
import com.brametix.vlcplayer.player.IMainPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 동영상을 자르는 작업을 지원하는 컴포지트
 *
 */
public class VideoCutComp extends Composite implements IPlayerTabComposite {
	
	/**
	 * Handed on to the TimelineComp built at the end of createGui.
	 */
	private IEventBroker eventBroker;
	
	/**
	 * Source of the playback time, the snapshot bytes and the current file entity for every action
	 * in this panel.
	 */
	IMainPlayer mainPlayer;
	Composite cutInfoComp;
	
	/** 자르기 정보 영역  */
	Label start;
	Label end;
	/**
	 * Its data holds the start time in milliseconds as a Long, and null means unset. endTimeBtn
	 * follows the same rule for the end time.
	 */
	Chips startTimeBtn;
	Label startThumb;
	Text startTimeText;
	
	Chips endTimeBtn;
	Text endTimeText;
	Label endThumb;
	
	/**
	 * Shows the formatted cut length, or stays empty while the range is not valid.
	 */
	Text calcText;
	
	TimelineComp timelineComp;
	
	/** 파일 이름 */
	Text fileNameText;
	Text folderText;
	
	/**
	 * Enabled only by cutCalc once the range is valid and a current file exists. cutCalc and
	 * dataLoading disable it.
	 */
	Chips cutBtn;

	/**
	 * Both fields are assigned before createGui because TimelineComp takes mainPlayer and
	 * eventBroker when it is constructed.
	 */
	public VideoCutComp(final IMainPlayer mainPlayer, final Composite parent, final int style, final IEventBroker eventBroker) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;
		
		createGui();
	}
	
	/**
	 * The panel has a single column, so the call order sets the vertical order: range, save
	 * location, cut button, then timeline. createCutAction must run before any range listener
	 * fires, because cutCalc touches cutBtn.
	 */
	public void createGui() {
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(1)
			.applyTo(this);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(data);
		
		/** 자르기 정보 영역   */
		createCutInfoArea();

		createCutSaveLocation();
		
		createCutAction();
		

		timelineComp = new TimelineComp(mainPlayer, this, SWT.NONE, eventBroker);


		
	}
	
	/**
	 * Four columns hold the start group, the "~" label, the end group and the duration box. The
	 * separator spans all four.
	 */
	private void createCutInfoArea() {
		/** 자르기 정보 영역   */
		cutInfoComp = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.spacing(0, 0)
			.margins(0, 0)
			.numColumns(4)
			.applyTo(cutInfoComp);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(cutInfoComp);
		TitledSeparator sep1 = new TitledSeparator(cutInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(4, -1).grab(true, false).applyTo(sep1);
		sep1.setText("영상을 자를 구간 지정");		
		
		Group startGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(1)
			.applyTo(startGroup);
		GridDataFactory.fillDefaults()
			.hint(-1, 100)
			.grab(true, false).applyTo(startGroup);
		
		startTimeBtn = new Chips(startGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(startTimeBtn);
		startTimeBtn.setText("시작점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
			.grab(false, false).applyTo(startTimeBtn);
		
		startThumb = new Label(startGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).applyTo(startThumb);
		
		startTimeText = new Text(startGroup, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(startTimeText);
		startTimeText.setText("");

		startTimeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The snapshot and time are captured at click time, and the time is stored before
				// the snapshot is checked.
				byte[] snapShot = mainPlayer.getSnapshot();
				long startTime = mainPlayer.getTime();
				startTimeBtn.setData(startTime);
				String timeStr = TimeUtils.formatTime(startTime);
				
				Object endTimeObj = endTimeBtn.getData();
				// If the end is already set, the new start is checked against it. For example,
				// with the end at 60000 and a start clicked at 90000, 90000 >= 60000, so the end
				// is cleared and cutCalc then blanks the duration and disables cutting.
				if(endTimeObj instanceof Long) {
					long endTime = (long) endTimeObj;
					if(startTime < endTime) {
						/** 정상 시작 값 */
						cutCalc();
					}else {
						/** 시작 값이 종료값보다 크거나 같으면 초기화 */
						endTimeBtn.setData(null);
						endTimeText.setText("");
						// The old image is disposed before the label is cleared; its dispose
						// listener skips it through the isDisposed check.
						if(endThumb.getImage() != null) endThumb.getImage().dispose();
						endThumb.setImage(null);
						cutCalc();
					}
				}else {
					// With no end point yet there is no duration to show.
					calcText.setText("");
				}
				
				
				if(snapShot != null) {

					// The previous thumbnail is disposed before it is replaced, so each new mark
					// does not hold on to another native image.
					if(startThumb.getImage() != null && startThumb.getImage().isDisposed() == false) {
						startThumb.getImage().dispose();
					}
					
					// Scaled to 50 pixels high, which fits the 100-pixel height hint of the group.
					snapShot = ImageUtil.resizeFitHeight(snapShot, 50);
					
					Image snapShotImage = new Image(Display.getDefault(), new ByteArrayInputStream(snapShot));
					startThumb.setImage(snapShotImage);
					startTimeText.setText(timeStr);
					startThumb.pack();
					
					// A listener is added on each successful mark. When the label itself is
					// disposed, it frees any of these images still alive.
					startThumb.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							if(snapShotImage.isDisposed() == false) snapShotImage.dispose();
						}
					});
				}else {
					// Without a snapshot the point is treated as unset, and the duration and cut
					// button are updated to match.
					startTimeBtn.setData(null);
					cutCalc();
				}
			}
		});
		
		// Separator column between the start and end groups.
		Label lbl = new Label(cutInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
			.grab(false, true).applyTo(lbl);
		lbl.setText("~");
				
		Group endGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(1)
			.applyTo(endGroup);
		GridDataFactory.fillDefaults()
			.hint(-1, 100)
			.grab(true, false).applyTo(endGroup);
		
		endTimeBtn = new Chips(endGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(endTimeBtn);
		endTimeBtn.setText("종료점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
			.grab(false, false).applyTo(endTimeBtn);
		
		endThumb = new Label(endGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).applyTo(endThumb);
		
		endTimeText = new Text(endGroup, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(endTimeText);
		endTimeText.setText("");
		
		endTimeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the start handler, but validates against the stored start.
				byte[] snapShot = mainPlayer.getSnapshot();
				long endTime = mainPlayer.getTime();
				endTimeBtn.setData(endTime);
				String timeStr = TimeUtils.formatTime(endTime);

				Object startTimeObj = startTimeBtn.getData();
				if(startTimeObj instanceof Long) {
					long startTime = (long) startTimeObj;
					// For example, with the start at 30000 and an end clicked at 10000, the start
					// is cleared instead.
					if(startTime < endTime) {
						/** 정상 시작 값 */
						cutCalc();
					}else {
						/** 시작값보다 종료값이 작거나 같으면 시작 값 초기화 */
						startTimeBtn.setData(null);
						startTimeText.setText("");
						if(startThumb.getImage() != null) startThumb.getImage().dispose();
						startThumb.setImage(null);
						cutCalc();
					}
				}else {
					calcText.setText("");
				} 
				
				if(snapShot != null) {
					
					if(endThumb.getImage() != null && endThumb.getImage().isDisposed() == false) {
						endThumb.getImage().dispose();
					}
					
					snapShot = ImageUtil.resizeFitHeight(snapShot, 50);
					Image snapShotImage = new Image(Display.getDefault(), new ByteArrayInputStream(snapShot));
					endThumb.setImage(snapShotImage);
					endTimeText.setText(timeStr);
					endThumb.pack();
					
					endThumb.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							if(snapShotImage.isDisposed() == false) snapShotImage.dispose();
						}
					});
				}else {
					// Without a snapshot the end point is treated as unset again, and the duration
					// and cut button are updated to match.
					endTimeBtn.setData(null);
					cutCalc();
				}
			}
		});

				
		// The duration box has a fixed 90-pixel width hint and is centered in the fourth column.
		Composite calcComp = new Composite(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.spacing(0, 0)
			.margins(0, 0)
			.numColumns(1)
			.applyTo(calcComp);

		GridDataFactory.fillDefaults()
			.hint(90, -1).align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(calcComp);
		
		Label calcLbl = new Label(calcComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(calcLbl);
		calcLbl.setText("총 영상길이");
		
		calcText = new Text(calcComp, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(-1, -1).grab(true, false).applyTo(calcText);
		calcText.setText("00:00:00");
	}
	
	/**
	 * Three columns hold a label, a field and the folder button. The file name field spans the
	 * last two columns, because it has no button.
	 */
	private void createCutSaveLocation() {
		Composite cutSaveLocComp = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(3)
			.applyTo(cutSaveLocComp);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(cutSaveLocComp);

		TitledSeparator sep1 = new TitledSeparator(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, -1).grab(true, false).applyTo(sep1);
		sep1.setText("저장 위치");		
		
		Label fileNameLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults()
			.align(SWT.BEGINNING, SWT.CENTER).hint(70, -1).grab(false, false).applyTo(fileNameLbl);
		fileNameLbl.setText("파일 이름");
		
		fileNameText = new Text(cutSaveLocComp, SWT.LEFT | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.span(2, -1)
			.hint(-1, -1).grab(true, false).applyTo(fileNameText);
		fileNameText.setText("");
		
		Label folderLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults()
			.align(SWT.BEGINNING, SWT.CENTER).hint(70, -1).grab(false, false).applyTo(folderLbl);
		folderLbl.setText("폴더 위치");

		folderText = new Text(cutSaveLocComp, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).hint(-1, -1).grab(true, false).applyTo(folderText);
		// The output folder starts at the application's configured movie-cut directory.
		String cutDirPath = AppDirDescriptor.getInstance().getMovieCutDirPath();
		folderText.setText(cutDirPath);
		
		Button folderBtn = new Button(cutSaveLocComp, SWT.PUSH);
		GridDataFactory.fillDefaults()
			.align(SWT.RIGHT, SWT.CENTER)
			.hint(30, 25)
			.grab(false, false)
			.applyTo(folderBtn);
		folderBtn.setImage(AMImages.Folder_Open.getImage());		
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			
			try {
				
				// A canceled dialog returns null, so the folder text only changes when
				// Utils.isNotEmpty accepts the chosen path.
				DirectoryDialog dirDialog = new DirectoryDialog(getShell(), SWT.OPEN);
				dirDialog.setMessage("저장 폴더 선택");
				String path = dirDialog.open();
				if( Utils.isNotEmpty( path ) ){
					folderText.setText(path);
				}
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			
		}));
		
	}
	
	/** 자를 시간 계산 */
	private void cutCalc() {
		// Unset or non-Long data leaves the value at -1, which the check below rejects.
		Object statTimeObj = startTimeBtn.getData();
		Object endTimeObj = endTimeBtn.getData();
		long startTime = -1;
		long endTime = -1;
		
		if(statTimeObj instanceof Long) {
			startTime = (long) statTimeObj;
		}
		if(endTimeObj instanceof Long) {
			endTime = (long) endTimeObj;
		}
		
		// A start of 0 is accepted, but the end must be above 0 and strictly after the start. When
		// the range is rejected, the suggested name is blanked and cutting is disabled.
		if(startTime < 0 || endTime <= 0 || startTime >= endTime) {
			calcText.setText("");
			fileNameText.setText("");
			cutBtn.setEnabled(false);
			return;
		}
		
		// For example, a start of 65000 and an end of 245000 give a duration of 180000 ms,
		// formatted for calcText.
		long duration = endTime - startTime;
		String durationStr = TimeUtils.formatTime(duration);
		calcText.setText(durationStr);
		
		MovieFileEntity entity = mainPlayer.getCurrentFile();
		if(entity != null) {
			
			String fileName = entity.getFileName();
			// A name longer than 91 characters is cut to its first 90, and a name of exactly 91
			// characters is kept.
			if(fileName.length() > 91) fileName = fileName.substring(0, 90);
			// Whole minutes, truncated: 180000 ms gives 3, and 90000 ms gives 1.
			long min = (long) (duration / 1000f / 60f);
			// Colons are stripped, so a start formatted as 00:01:05 becomes 000105 and the name
			// becomes name_000105_3m_cut. Without a current file the duration is still shown, but
			// the button is left as it was.
			String startTimeStr = TimeUtils.formatTime(startTime).replace(":", "");
			fileName = fileName + "_" + startTimeStr +"_" + min + "m_cut";
			fileNameText.setText(fileName);

			cutBtn.setEnabled(true);
		}
		
	}
	
	/** 영상 자르기 작업 영역 생성 */
	private void createCutAction() {
		// Holds the cut button that launches the actual cut.
		Composite cutActionComp = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(1)
			.applyTo(cutActionComp);
		GridDataFactory.fillDefaults()
			.grab(true, false).applyTo(cutActionComp);
			
		cutBtn = new Chips(cutActionComp, SWT.PUSH);
		GridDataFactory.fillDefaults()
			.align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(cutActionComp);
		DesignHelper.setActionChipColor(cutBtn);
		cutBtn.setText("자르기");
		
		cutBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			
			// Nothing is read or run unless the user confirms.
			boolean isConfirm = AMDialog.isConfirmed(getShell(), "자르기 확인", "설정된 값으로 영상을 자르시겠습니까 ?");
			if(isConfirm) {

				// The stored times are read again here instead of relying on the button state. The
				// check below rejects a negative end rather than an end of zero or less.
				Object statTimeObj = startTimeBtn.getData();
				Object endTimeObj = endTimeBtn.getData();
				long startTime = -1;
				long endTime = -1;
				
				if(statTimeObj instanceof Long) {
					startTime = (long) statTimeObj;
				}
				if(endTimeObj instanceof Long) {
					endTime = (long) endTimeObj;
				}
				
				if(startTime < 0 || endTime < 0 || startTime >= endTime) return;
				
				// Milliseconds are truncated to whole seconds for FFMpeg, so 65999 becomes 65.
				int startTimeSec = (int) (startTime / 1000L);
				int endTimeSec = (int) (endTime / 1000L);

				// The cut is abandoned if no file is playing.
				MovieFileEntity entity = mainPlayer.getCurrentFile();
				if(entity == null) return;
				
				String movieFilePath = entity.getFilePath();
				// The output is built from the folder text, the separator, the name the user may
				// have edited, and a fixed .mp4 suffix.
				String cutFilePath = folderText.getText() + File.separator + fileNameText.getText() +".mp4";
				
				// The dialog is opened before run and closed in the finally block whether or not
				// run throws.
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
				progressDialog.open(); 
				try {
					// With fork true the cut runs in a worker thread. With cancelable false no
					// cancel button is shown, because the cut cannot be stopped once started.
					progressDialog.run(true, false, new IRunnableWithProgress() {
						
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
							
							// The monitor is given 100 units, and 80 are reported before the cut
							// starts. done completes it after either outcome.
							final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
							subMonitor.setTaskName("자르기 진행중..");
							subMonitor.worked(80);

							// The FFMpeg instance comes from the JavaCVService singleton.
							FFMpeg ffmpeg = JavaCVService.getInstance().getFFMpeg();
							
							try {
								ffmpeg.cutVideo(movieFilePath, cutFilePath, startTimeSec, endTimeSec);
								
								// Result dialogs go through GUIHelper.syncExec, because this code
								// runs on the forked worker thread.
								GUIHelper.syncExec(() -> {
									AMDialog.inform("성공", "작업이 완료되었습니다.");
								});
								
								
							} catch (Exception e) {
								// A failure is logged and shown with the exception message, and
								// subMonitor.done still runs afterwards.
								e.printStackTrace();
								GUIHelper.syncExec(() -> {
									AMDialog.error("실패", "영상을 자르는 중 오류가 발생하였습니다.\n오류내용:"+e.getMessage());
								});
							}

							subMonitor.done();
							
						}
					});
				} catch (InvocationTargetException | InterruptedException e1) {
					// Failures of the runnable itself or an interrupt are only logged, and the
					// dialog is still closed.
					e1.printStackTrace();
				}finally {
					progressDialog.close();
				}
				
				
				
			}
			
		}));
		
	}
	
	@Override
	public void dataLoading() {
		
		// The current file is fetched before the reset, because the timeline search below needs
		// it.
		MovieFileEntity entity = mainPlayer.getCurrentFile();
		
		// The reset clears the duration and name and disables cutting, matching the rejected-range
		// state of cutCalc.
		calcText.setText("");
		fileNameText.setText("");
		cutBtn.setEnabled(false);
		
		/** 재생 시작 대표 이미지 초기화 */
		if(startThumb.getImage() != null) startThumb.getImage().dispose();
		startThumb.setImage(null);
		startTimeText.setText("");
		startTimeBtn.setData(null);
		
		/** 재생 종료 대표 이미지 초기화 */
		if(endThumb.getImage() != null) endThumb.getImage().dispose();
		endThumb.setImage(null);
		endTimeText.setText("");
		endTimeBtn.setData(null);

		// The timeline search runs on the calling thread. Only the gallery update is queued onto
		// the UI thread through GUIHelper.asyncExec.
		List<TimelineEntity> timelineList = TimelineService.getInstance().search(entity);
		
		GUIHelper.asyncExec(() -> {
			timelineComp.galleryLoading(timelineList);
		});

		
	}

}
