/*
 * Builds a player tab where the user marks a start and an end point from the player's current
 * time, sees a thumbnail and formatted time for each, and gets the segment length and a suggested
 * output name; a button then cuts that segment to an MP4 with FFmpeg. The two marked times are
 * stored as Long widget data on the start and end chips, with null meaning unset, and cutCalc
 * reads both to refresh the duration, the file name and the cut button. The constructor only
 * creates the root composite; createGui must run afterwards, as the @PostConstruct hook once the
 * context is injected, to build the sections and the timeline gallery. dataLoading clears both
 * points and reloads the gallery for the player's current file.
 */
package com.brametix.vlcplayer.composite.tabitems;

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
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.composite.IPlayerTabComposite;
import com.brametix.vlcplayer.helper.DesignHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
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

public class VideoCutComp implements IPlayerTabComposite{
	Composite mainComposite;
	/**
	 * Injected after construction, so it is only usable from createGui onward, where it is handed
	 * to the timeline composite.
	 */
	@Inject
	private IEclipseContext context;
	IAMRCPPlayer mainPlayer;
	Composite cutInfoComp;
	Label start;
	Label end;
	/**
	 * Its widget data holds the chosen start time in milliseconds as a Long, or null when unset;
	 * cutCalc and the cut action read it back.
	 */
	Chips startTimeBtn;
	Label startThumb;
	Text startTimeText;
	/**
	 * Its widget data holds the chosen end time in milliseconds as a Long, or null when unset.
	 */
	Chips endTimeBtn;
	Text endTimeText;
	Label endThumb;
	Text calcText;
	TimelineComp timelineComp;
	Text fileNameText;
	Text folderText;
	/**
	 * Enabled by cutCalc only when both points form a valid range and a current file exists;
	 * dataLoading disables it.
	 */
	Chips cutBtn;
	/**
	 * Only the root composite is created here; every child widget field stays null until createGui
	 * runs.
	 */
	public VideoCutComp(IAMRCPPlayer mainPlayer, Composite parent,
			int style) {
		
		mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
	}
	/**
	 * Stacks four sections in one column, top to bottom: cut range, save location, cut button,
	 * timeline gallery.
	 */
	@PostConstruct
	public void createGui() {
		GridLayoutFactory.fillDefaults()
				.margins(SWT.NONE, SWT.NONE)
				.numColumns(1).applyTo(mainComposite);
		
		GridData data = new GridData(SWT.FILL,SWT.FILL, true,true);
		mainComposite.setLayoutData(data);
		
		createCutInfoArea();
		
		createCutSaveLocation();
		
		createCutAction();
		
		timelineComp = new TimelineComp(mainPlayer, mainComposite, SWT.NONE);
		
		// The timeline composite gets the same context so its own injected members resolve.
		ContextInjectionFactory.inject(timelineComp, context);
	}
	/**
	 * Lays out a four-column row (start group, "~" label, end group, duration box) under a
	 * separator spanning all four columns.
	 */
	private void createCutInfoArea() {
		cutInfoComp = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults()
				.spacing(0, 0)
				.margins(0, 0)
				.numColumns(4).applyTo(cutInfoComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutInfoComp);
		
		TitledSeparator sep1 = new TitledSeparator(cutInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(4, SWT.DEFAULT).grab(true, false).applyTo(sep1);
		sep1.setText("영상을 자를 구간 지정");
		
		
		Group startGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(SWT.NONE, SWT.NONE).numColumns(1).applyTo(startGroup);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).applyTo(startGroup);;
		
		startTimeBtn = new Chips(startGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(startTimeBtn);
		startTimeBtn.setText("시작점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(startTimeBtn);
		
		startThumb = new Label(startGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(startThumb);
		
		startTimeText = new Text(startGroup, SWT.CENTER|SWT.READ_ONLY|SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(startTimeText);
		startTimeText.setText("");
		startTimeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The snapshot is taken at the timeline thumbnail size and later scaled to a
				// 50-pixel height; the time is read after it.
				byte[] snapShot = mainPlayer.getPlayer()
						.getSnapshot(TimelineService.THUMB_TIMELINE_WIDTH, TimelineService.THUMB_TIMELINE_HEIGHT);
				long startTime = mainPlayer.getPlayer().getTime();
				startTimeBtn.setData(Long.valueOf(startTime));
				
				String timeStr = TimeUtils.formatTime(startTime);
				
				// a start point at or after the end point invalidates the end point
				Object endTimeObj = endTimeBtn.getData();
				// If the new start is at or past the end, the end point is cleared and cutCalc
				// then blanks the duration and disables cutting; otherwise cutCalc shows the new
				// duration. Example: end 60000 ms, start 75000 ms clears the end.
				if(endTimeObj instanceof Long) {
					long endTime = (long) endTimeObj;
					if(startTime >= endTime) {
						endTimeBtn.setData(null);
						endTimeText.setText("");
						if(endThumb.getImage() != null) { endThumb.getImage().dispose(); }
						endThumb.setImage(null);
						cutCalc();
					}else {
						cutCalc();
					}
				}else {
					// With no end point there is nothing to measure, so only the duration text is
					// blanked; the name and cut button keep their state.
					calcText.setText("");
				}
				
				if(snapShot != null) {
					
					// SWT images hold native resources that are not garbage-collected, so the
					// previous thumbnail is disposed before it is replaced.
					if(startThumb.getImage() != null && !startThumb.getImage().isDisposed()) {
						startThumb.getImage().dispose();
					}
					snapShot = ImageUtil.resizeFitHeight(snapShot
							, 50);
					Image snapShotImage = new Image(Display.getDefault()
							, new ByteArrayInputStream(snapShot)) ;
					startThumb.setImage(snapShotImage);
					startTimeText.setText(timeStr);
					startThumb.pack();
					
					// A new listener is added on every pick; each disposes only its own image and
					// checks isDisposed because a later pick or dataLoading may already have
					// disposed it.
					startThumb.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							if(!snapShotImage.isDisposed()) {
								snapShotImage.dispose();
							}
						}
					});
				}else {
					// Without a snapshot the start point counts as unset, though the time text
					// keeps its previous value; the duration and cut button are updated to match.
					startTimeBtn.setData(null);
					cutCalc();
				}
				 
			}
		});
		
		Label lbl = new Label(cutInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(lbl);
		lbl.setText("~");
		
		Group endGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(SWT.NONE, SWT.NONE).numColumns(1).applyTo(endGroup);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).applyTo(endGroup);;
		
		endTimeBtn = new Chips(endGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(endTimeBtn);
		endTimeBtn.setText("종료점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(endTimeBtn);
		
		endThumb = new Label(endGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(endThumb);
		
		endTimeText = new Text(endGroup, SWT.CENTER|SWT.READ_ONLY|SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(endTimeText);
		endTimeText.setText("");
		endTimeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				byte[] snapShot = mainPlayer.getPlayer()
						.getSnapshot(TimelineService.THUMB_TIMELINE_WIDTH, TimelineService.THUMB_TIMELINE_HEIGHT);
				long endTime = mainPlayer.getPlayer().getTime();
				endTimeBtn.setData(Long.valueOf(endTime));
				String timeStr = TimeUtils.formatTime(endTime);
				
				// an end point at or before the start point invalidates the start point
				Object startTimeObj = startTimeBtn.getData();
				// Mirror of the start handler. Example: start 30000 ms, new end 20000 ms clears
				// the start point, and cutCalc disables cutting.
				if(startTimeObj instanceof Long) {
					long startTime = (long) startTimeObj;
					if(startTime >= endTime) {
						startTimeBtn.setData(null);
						startTimeText.setText("");
						if(startThumb.getImage() != null) { startThumb.getImage().dispose(); }
						startThumb.setImage(null);
						cutCalc();
					}else {
						cutCalc();
					}
				}else {
					calcText.setText("");
				}
				
				if(snapShot != null) {
					if(endThumb.getImage() != null && !endThumb.getImage().isDisposed()) {
						endThumb.getImage().dispose();
					}
					snapShot = ImageUtil.resizeFitHeight(snapShot
							, 50);
					Image snapShotImage = new Image(Display.getDefault()
							, new ByteArrayInputStream(snapShot)) ;
					endThumb.setImage(snapShotImage);
					endTimeText.setText(timeStr);
					endThumb.pack();
					
					endThumb.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							if(!snapShotImage.isDisposed()) {
								snapShotImage.dispose();
							}
						}
					});
				}else {
					// As in the start handler, a missing snapshot leaves the end point unset while
					// its time text keeps the previous value.
					endTimeBtn.setData(null);
					cutCalc();
				}
			}
		});
		
		Composite calcComp = new Composite(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0)
				.margins(0, 0)
				.numColumns(1).applyTo(calcComp);
		GridDataFactory.fillDefaults().hint(90, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(calcComp);
		
		Label calcLbl = new Label(calcComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(calcLbl);
		calcLbl.setText("총 영상길이");
		
		calcText = new Text(calcComp, SWT.CENTER|SWT.READ_ONLY|SWT.BORDER);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(calcText);
		calcText.setText("00:00:00");
	}
	/**
	 * Builds a three-column grid: a name row whose text field spans two columns, and a folder row
	 * with a read-only path and a browse button.
	 */
	private void createCutSaveLocation() {
		Composite cutSaveLocComp = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(cutSaveLocComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutSaveLocComp);
		
		TitledSeparator sep1 = new TitledSeparator(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, SWT.DEFAULT).grab(true, false).applyTo(sep1);
		sep1.setText("저장 위치");
		
		Label fileNameLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(70, SWT.DEFAULT).grab(false, false).applyTo(fileNameLbl);
		fileNameLbl.setText("파일 이름");
		
		fileNameText = new Text(cutSaveLocComp, SWT.LEFT | SWT.BORDER);
		GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileNameText);
		fileNameText.setText("");
		
		Label folderLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(70, SWT.DEFAULT).grab(false, false).applyTo(folderLbl);
		folderLbl.setText("폴더 위치");
		
		folderText = new Text(cutSaveLocComp, SWT.BORDER|SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(folderText);
		
		// The folder starts at the application's cut directory and can then only be changed
		// through the directory dialog.
		String cutDirPath = AppDirDescriptor.getInstance().getMovieCutDirPath();
		folderText.setText(cutDirPath);
		
		Button folderBtn = new Button(cutSaveLocComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(30, 25).grab(false, false).applyTo(folderBtn);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			try {
				DirectoryDialog dirDialog = new DirectoryDialog(mainComposite.getShell()
						, SWT.OPEN);
				dirDialog.setMessage("저장 폴더 선택");
				String path = dirDialog.open();
				// DirectoryDialog.open returns null when cancelled, so this check keeps the
				// previous folder.
				if(Utils.isNotEmpty(path)) {
					folderText.setText(path);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}));
	}
	
	/**
	 * Unset points become -1, so a valid range needs a non-negative start strictly before the end;
	 * anything else falls to the reset branch.
	 */
	private void cutCalc() {
		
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
		if(startTime >= 0 && endTime > 0 && startTime < endTime) {

			// Example: start 30000 ms, end 180000 ms gives a duration of 150000 ms, shown through
			// formatTime.
			long duration = endTime - startTime;
			String durationStr = TimeUtils.formatTime(duration);
			calcText.setText(durationStr);
			
			MovieFileEntity entity = mainPlayer.getCurrentFile();
			// Without a current file the duration is still shown, but the name field and the cut
			// button are left unchanged.
			if(entity != null) {
				String fileName = entity.getFileName();
				// Names longer than 91 characters are cut to their first 90; a name of exactly 91
				// characters is kept whole.
				if(fileName.length()  > 91) {
					fileName = fileName.substring(0, 90);
				}
				// Whole minutes, truncated: 150000 ms is 2.5 minutes, giving "2m"; any clip under
				// a minute gets "0m".
				long min = (long) (((float) duration / 1000) / 60);
				// Colons are stripped because they are not allowed in Windows file names.
				String startTimeStr = TimeUtils.formatTime(startTime)
						.replace(":", "");
				fileName += "_" + startTimeStr + "_" + min + "m_cut";
				
				// The generated name overwrites anything typed into the editable name field
				// whenever a point changes.
				fileNameText.setText(fileName);
				cutBtn.setEnabled(true);
			}
			
		}else {
			calcText.setText("");
			fileNameText.setText("");
			cutBtn.setEnabled(false);
		}
	}
	/**
	 * Adds the cut button, whose handler asks for confirmation, re-checks the range and runs
	 * FFmpeg under a progress dialog.
	 */
	private void createCutAction() {
		Composite cutActionComp = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(cutActionComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutActionComp);
		
		cutBtn = new Chips(cutActionComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(cutActionComp);
		DesignHelper.setActionChipColor(cutBtn);
		cutBtn.setText("자르기");
		cutBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			boolean isConfirm = AMDialog.isConfirmed(mainComposite.getShell()
					, "자르기 확인", "설정된 값으로 영상을 자르시겠습니까 ?");
			if(isConfirm) {
				// The range is re-read at click time so an unset or inverted pair returns without
				// cutting.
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
				
				
				if(startTime < 0 || endTime < 0 || startTime >= endTime) {
					return; 
				}
				
				// Milliseconds are truncated to whole seconds before cutting: 12999 ms becomes 12,
				// so cuts have one-second granularity.
				int startTimeSec = (int) (startTime / 1000);
				int endTimeSec = (int) (endTime / 1000);
				MovieFileEntity entity = mainPlayer.getCurrentFile();
				if(entity == null) {
					return;
				}
				String movieFilePath = entity.getFilePath();
				// The name field carries no extension, so ".mp4" is appended to the chosen folder
				// and name.
				String cutFilePath = folderText.getText() + File.separator + fileNameText.getText() + ".mp4";
				
				ProgressMonitorDialog lDialog = new ProgressMonitorDialog(mainComposite.getShell()); 
				lDialog.open();
				try {
					// Forked, not cancelable: the cut runs off the UI thread while the dialog stays
					// responsive, and cannot be stopped once started.
					lDialog.run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor monitor)
								throws InvocationTargetException, OperationCanceledException {
							// The bar has 100 ticks, and 80 are reported before the cut starts;
							// done completes it once cutVideo returns or fails.
							final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
							subMonitor.setTaskName("자르기 진행중..");
							subMonitor.worked(80);
							
							FFMpeg ffmpeg = JavaCVService.getInstance().getFFMpeg();
							try {
								ffmpeg.cutVideo(movieFilePath
										, cutFilePath
										, startTimeSec, endTimeSec);
								// The runnable runs off the UI thread, so dialogs go through
								// syncExec, which blocks this worker until the UI thread has run
								// the call.
								GUIHelper.syncExec(() -> {
									AMDialog.inform("성공", "작업이 완료되었습니다.");
								});
							} catch (Exception e) {
								e.printStackTrace();
								GUIHelper.syncExec(() -> {
									AMDialog.error("실패", "영상을 자르는 중 오류가 발생하였습니다.\n오류내용:" + e.getMessage());
								});
								
							}
							
							subMonitor.done();
						}
					}
					);
				} catch (InvocationTargetException | InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					// Closes the progress dialog on every path, including when run throws.
					lDialog.close();
				}
				
				
			}
		})
				
				);
	}
	/**
	 * Resets both points and all derived fields, then loads timelines for the current file, which
	 * must be non-null since its document id is read.
	 */
	@Override
	public void dataLoading() {
		MovieFileEntity entity = mainPlayer.getCurrentFile();
		calcText.setText("");
		fileNameText.setText("");
		// Cutting stays disabled until both points are picked again for the newly loaded file.
		cutBtn.setEnabled(false);
		
		if(startThumb.getImage() != null) { startThumb.getImage().dispose(); }
		startThumb.setImage(null);
		startTimeText.setText("");
		startTimeBtn.setData(null);
		if(endThumb.getImage() != null) { endThumb.getImage().dispose(); }
		endThumb.setImage(null);
		endTimeText.setText("");
		endTimeBtn.setData(null);
		
		// The timeline search runs on the calling thread; only the gallery update is queued to the
		// UI thread via asyncExec.
		List<TimelineEntity> timelineList = TimelineService
				.getInstance().search(entity.getDocId());
		GUIHelper.asyncExec(() -> {
			timelineComp.galleryLoading(timelineList);
		});
		
		
	}
	/**
	 * Returns the root composite that holds every section built in createGui.
	 */
	@Override
	public Composite getControl() {
		return mainComposite;
	}
}
