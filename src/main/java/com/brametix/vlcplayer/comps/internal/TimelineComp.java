/*
 * Shows thumbnails of the current movie file in a gallery of frames, inside a player tab that also
 * has header controls. Each item carries its TimelineEntity, so a mouse-down posts that entity to
 * the main player topic. Thumbnails come from a stored search in dataLoading or from
 * generateTimeline. generateTimeline deletes the stored index, extracts frames at a configured
 * interval in a background loading job, saves them, and returns the list to the UI thread through
 * galleryLoading. The timelineList field is shared by these paths and by the image-size spinner,
 * which redraws the last list at a new size.
 */
package com.brametix.vlcplayer.comps.internal;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.opencv.entity.VerySlowException;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.progress.AbstractLoadService;
import com.brametix.ui.progress.LoadingJob;
import com.brametix.ui.progress.ProgressLoaderVisualizer;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.comps.IPlayerTabComposite;
import com.brametix.vlcplayer.events.PlayEvent;
import com.brametix.vlcplayer.player.IMainPlayer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tab composite that builds all its widgets in the constructor. Its content is then refreshed
 * through dataLoading or the header buttons.
 */
public class TimelineComp extends Composite implements IPlayerTabComposite{
    private static final Logger logger = LoggerFactory.getLogger(TimelineComp.class);

    private IEventBroker eventBroker;
    
    IMainPlayer mainPlayer;
    Gallery gallery;
    /**
     * Shared group renderer; the size spinner changes its item width and height after creation.
     */
    DefaultGalleryGroupRenderer gr;
	SwitchButton autoCreateBtn;
    
    /**
     * Used only when no stored size exists (the property returns -1). Otherwise the stored value
     * is used, capped at the spinner maximum of 300.
     */
    int imgSize = 170;
    /**
     * Last list rendered or generated. It is reassigned by dataLoading, galleryLoading and the
     * background generation job.
     */
    List<TimelineEntity> timelineList = new ArrayList<TimelineEntity>();
    public int timelineNo = 50;
    
    /**
     * Last scheduled generation job; generateTimeline checks whether it has finished before
     * scheduling another one.
     */
    LoadingJob loadingJob;
    
	public TimelineComp(IMainPlayer mainPlayer, Composite parent, int style, IEventBroker eventBroker) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;
		createTimelineGallery();
	}
	
	/**
	 * Builds three rows: a header with the size spinner and the auto-create switch, a command row
	 * with delete, prev, next and rebuild, and the gallery below them.
	 */
	public void createTimelineGallery() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(this);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(data);
		
		Group timelineGroup = new Group(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0,4).margins(0, 0).numColumns(1).applyTo(timelineGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(timelineGroup);
		
		
		/* top command 생성 */
		
		Composite headerComp = new Composite(timelineGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(headerComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(headerComp);
		
		Label lbl = new Label(headerComp, SWT.NONE);
		lbl.setAlignment(SWT.RIGHT);
		GridDataFactory.fillDefaults().hint(70, -1).grab(false, true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		lbl.setText("이미지");
		
		int propSize = AMPropService.getInstance().getInt(PropType.TIMELINE_IMAGE_SIZE);
		// For example, a stored 450 becomes 300 and a stored 120 is used as is.
		if(propSize != -1) {
			if(propSize > 300) propSize = 300;
			imgSize = propSize;
		}
		
		Spinner imgSpinner = new Spinner(headerComp, SWT.BORDER|SWT.RIGHT);
		imgSpinner.setMinimum(10);
		imgSpinner.setMaximum(300);
		imgSpinner.setIncrement(5);
		imgSpinner.setSelection(imgSize);
		GridDataFactory.fillDefaults().hint(50, -1).grab(false, true).align(SWT.RIGHT, SWT.CENTER).applyTo(imgSpinner);
		
		imgSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int newImgSize = imgSpinner.getSelection();
				try {
					// Saves and rebuilds only when the value actually changed, so a repeated event
					// with the same size does not reload every image.
					if(imgSize != newImgSize) {
						AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_IMAGE_SIZE, newImgSize);
						imgSize = newImgSize;
						// The renderer sizes must change before galleryLoading recreates the
						// items, so the new items are laid out at the new size.
						gr.setItemWidth(imgSize);
						gr.setItemHeight(imgSize);
						
						// Reuses timelineList rather than querying again, so the images are
						// decoded afresh from the entities already held.
						GUIHelper.syncExec(() -> galleryLoading(timelineList));						
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		autoCreateBtn = new SwitchButton(headerComp, SWT.NONE);
		autoCreateBtn.setInsideMargin(3, 1);
		autoCreateBtn.setText("자동생성");
		autoCreateBtn.setLayoutData(GridDataFactory.fillDefaults()
												   .grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());
		autoCreateBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only records the preference here; dataLoading later reads both this switch and
				// the stored preference.
				boolean isAuto = autoCreateBtn.getSelection();
				AMPropService.getInstance().setTimelineAutoCreate(isAuto);
			}
			@Override public void widgetDefaultSelected(SelectionEvent e) {}
		});
		boolean isAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();
		autoCreateBtn.setSelection(isAutoCreate);
		
		Composite topComp = new Composite(timelineGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(topComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(topComp);
		
		Chips deleteItem = new Chips(topComp, SWT.PUSH);
		deleteItem.setImage(AMImages.Delete.getImage());
		deleteItem.setChipsBackground(AMColor.COLOR_DARK_GRAY);
		deleteItem.setForeground(AMColor.COLOR_WHITE);
		deleteItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// send delivers synchronously, unlike the asynchronous post used by Prev and Next.
            	eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
            }
        });
		
		Chips prevItem = NebulaHelper.createGeneralBtnChips(topComp, "Prev", AMImages.Music_Prev.getImage(), AMColor.getColor(80, 107, 179));
		prevItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
			}
		});
			
		Chips nextItem = NebulaHelper.createGeneralBtnChips(topComp, "Next", AMImages.Music_Next.getImage(), AMColor.getColor(80, 107, 179));
		nextItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
			}
		});
		
		Chips toolItem = NebulaHelper.createGeneralBtnChips(topComp, "재구성", null, AMColor.getColor(33, 33, 33));
		toolItem.setText("재구성");
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Does nothing when the player has no current file.
				MovieFileEntity entity = mainPlayer.getCurrentFile();
				if(entity != null) {
					long timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
					String defaultVal = timelineSec+"";
					
					// The dialog is prefilled with the stored interval. An empty answer aborts
					// with nothing saved.
					String secStr = Dialog.ask("타임라인을 구성하기 위한 간격 지정", "초단위를 입력해주세요. 간격이 짧을수록 수행시간이 더 소요됩니다.\n10보다는 커야 됩니다.", defaultVal);
					if(Utils.isEmpty(secStr)) return;
					secStr = secStr.trim();
					
					try {
						// For example, "5" is raised to 10 and "30" is kept. Non-numeric input
						// throws, shows a warning and stops before saving or generating.
						timelineSec = Long.parseLong(secStr);
						if(timelineSec < 10) {
							timelineSec = 10;
						}
						// Saved before generation because the background job rereads the interval
						// from the properties, not from this local value.
						AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_GEN_SEC, timelineSec);
					}catch(Exception ex) {
						AMDialog.warning(getShell(), "오류", "초단위 지정을 위한 숫자만 입력하세요.");
						return;
					}
					generateTimeline(entity);
				}
			}
		});
				
		/* main 영역 생성 */
		
		Composite mainComp = new Composite(timelineGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(mainComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);
		
		gallery = new Gallery(mainComp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
				
		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemWidth(imgSize);
		gr.setItemHeight(imgSize);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
			
		gallery.setGroupRenderer(gr);
				
		// Draws at low quality while the user scrolls and switches to higher quality 500 ms after
		// the action stops.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
				
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
				
		if(AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		gallery.addMouseListener(new MouseListener() {			
			@Override public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Nothing is posted when the selection is empty. With several items selected, only
				// the first one is posted.
				GalleryItem[] selection = gallery.getSelection();
		        if (selection == null || selection.length < 1) {
		            return;
		        }

		        GalleryItem item = selection[0];
		        TimelineEntity timelineEntity = (TimelineEntity) item.getData();		
		        
		        eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", timelineEntity);
			}
			
			@Override public void mouseUp(MouseEvent e) {}
		}); 
	}
	
	/**
	 * Clears the gallery at once, then checks the license limit, then schedules at most one
	 * background job that regenerates and renders the timeline.
	 */
	private void generateTimeline(MovieFileEntity entity) {
		galleryClear();
		gallery.redraw();
		
		// A non-empty message means the function is restricted. Generation is then allowed only
		// while the stored total is at most 20; for example, 21 shows an error and stops with the
		// gallery already cleared.
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Adult, BRAMETIXFunction.Timeline);
		if(Utils.isNotEmpty(accessMsg)) {
			int totalCnt = TimelineService.getInstance().getTimelineTotalCount();
			if(totalCnt > 20) {
				AMDialog.error("현재 라이센스의 데이타수 생성 제한 (타임 라인): " + accessMsg);
				return;	
			}
		}
		
		// Runs on the job's thread, so every widget access below goes through GUIHelper.syncExec.
		AbstractLoadService loadService = new AbstractLoadService() {
			@Override
			public void evaluate(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					/* 인덱스 삭제 후 작업 */
					TimelineService.getInstance().deleteIndex(entity);
										
					long timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
					// Extracts thumbnails every timelineSec seconds of the file. The result is
					// then written to the index that was deleted just before.
					timelineList = JavaCVService.getInstance().getTimelineThumbBySec(entity.getFilePath(), timelineSec);
					TimelineService.getInstance().updateTimelineIndex(entity, timelineList);					
				}catch(VerySlowException vse) {
					timelineList = TimelineService.getInstance().search(entity.getDocId());
					entity.setMetaVideoCodec("SLOW");
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);	
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					
					GUIHelper.syncExec(() -> AMDialog.warning(getShell(), "예외 알림", "해당 파일은 타임라인을 구성할수 없는 영상입니다."));
				}
				
				// Both the success path and the slow-file path end by rendering timelineList on
				// the UI thread.
				GUIHelper.syncExec(() -> galleryLoading(timelineList));					
			}
		};
		
		// With no earlier job, scheduling counts as allowed.
		boolean finished = true;
		if (loadingJob != null) {
			finished =  loadingJob.isLoadFinished();
		}		
		
		if(finished) {
			// The synchronized check keeps two concurrent calls from both scheduling. A job is
			// created only when the job manager finds no job in the "loading_job_family" family;
			// otherwise the request is dropped and the gallery stays cleared.
			synchronized(this) {
				IJobManager jobManager = Job.getJobManager();
				Job[] jobs = jobManager.find("loading_job_family");
				if(Utils.isEmpty(jobs)) {
					loadingJob = LoadingJob.createService(loadService, new ProgressLoaderVisualizer(loadService, gallery));			
					// Starts after a 100 ms delay, with the progress visualizer drawn over the
					// gallery.
					loadingJob.schedule(100);
				}
			}
		}
	}
	
	/**
	 * Must run on the UI thread. It replaces the whole gallery content with one bold "Timeline"
	 * group holding an item for each entity that has thumbnail bytes.
	 */
	public void galleryLoading(List<TimelineEntity> list) {
		if(gallery.isDisposed()) return;
		
		galleryClear();
		gallery.redraw();
		// Checked again because clearing and redrawing run before any new item is created.
		if(gallery.isDisposed()) return;
		
		// Stored so that a later spinner change redraws this same list.
		this.timelineList = list;
		
		// An empty list leaves the gallery cleared, with no group.
		if(timelineList.isEmpty()) return;
		
		try {
			GalleryItem group = new GalleryItem(gallery, SWT.NONE); 
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));
			
			// The bold font is a newly created resource, so it is released when the group is
			// disposed.
			FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
			Font boldFont = boldDescriptor.createFont(group.getDisplay());
			group.setFont(boldFont);
			group.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!boldFont.isDisposed()) boldFont.dispose();
				}
			});
			
			group.setText("Timeline");
			
			group.setExpanded(true);
					
			addItemToGroup(group, list, false);
			
			gallery.redraw();			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Entities without thumbnail bytes are skipped, so the gallery can hold fewer items than the
	 * list.
	 */
	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		GalleryItem item;
		
		for(TimelineEntity thumbEntity : list) {
			if(thumbEntity.getThumbImage() == null) {
				continue;
			}
						
			// Decodes the stored bytes into a new image for every call, which is why each image is
			// tied to a dispose listener on the group.
			Image itemImage = new Image(getDisplay(), new ByteArrayInputStream(thumbEntity.getThumbImage())); 
			item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			group.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// Guarded because galleryClear may already have disposed this image before the
					// group itself is disposed.
					if(!itemImage.isDisposed())itemImage.dispose();											
				}
			});				
			item.setData(thumbEntity);
						
			String displayName = thumbEntity.getThumbTimeStr();
			// For example, a time string of 00:10:00 is shown as [00:10:00].
			displayName = "[" + displayName + "]";
								
			item.setText(displayName);
									
		}									
	}
	
	/**
	 * Disposes the images of items one level under each group, then removes every item. It does
	 * nothing once the gallery is disposed.
	 */
	protected void galleryClear() {
		if(!gallery.isDisposed()) {
			//image dispose
			for(GalleryItem group : gallery.getItems()) {
				for(GalleryItem item : group.getItems()) {
					Image image = item.getImage();
					if(image != null && !image.isDisposed()) {
						image.dispose();
					}
				}
			}
			// The group dispose listeners check isDisposed, so images released in the loop above
			// are not disposed twice.
			gallery.removeAll();
			gallery.clearAll(true);
		}
	}
	
	@Override
	public void dataLoading() {
		if(gallery.isDisposed()) return;
		
		MovieFileEntity entity = mainPlayer.getCurrentFile();		
		timelineList = TimelineService.getInstance().search(entity);	
		
		if(timelineList.isEmpty()) {
			//기본 설정이 자동생성일 경우 추가로 셋팅되있는 자동생성일 경우 처리
			if(autoCreateBtn.getSelection()) {
				boolean timelineAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();
				if(timelineAutoCreate) {
					generateTimeline(entity);	
				}
			}
		}else {
			galleryLoading(timelineList);	
		}
	}
}
