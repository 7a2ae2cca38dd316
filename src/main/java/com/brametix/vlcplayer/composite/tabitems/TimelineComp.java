/*
 * Builds a player tab that shows thumbnail timelines for the file now playing in a Nebula gallery,
 * with header controls for thumbnail size, auto-creation, deletion, previous/next playback and
 * regeneration at a chosen interval. Timelines are read from and written to TimelineService:
 * dataLoading fills the gallery for the current file, and generateTimeline rebuilds them in a
 * background loading job, then hands the result back on the UI thread. galleryLoading is the one
 * path that rebuilds the gallery: it clears every item, then adds a single bold "Timeline" group
 * with one item per thumbnail. timelineList holds the entities last loaded and is shared by the
 * size spinner, timelineAdd and the delete-event handler. createTimelineGallery must run before
 * the other methods, since it creates gallery, gr and autoCreateBtn.
 */
package com.brametix.vlcplayer.composite.tabitems;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.timeline.handlers.TimelineDeleteHandler;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.progress.AbstractLoadService;
import com.brametix.ui.progress.ILoadService;
import com.brametix.ui.progress.LoadingJob;
import com.brametix.ui.progress.ProgressLoaderVisualizer;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.composite.IPlayerTabComposite;
import com.brametix.vlcplayer.events.PlayEvent;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;

/**
 * Player tab whose widgets are built in createTimelineGallery and whose content is refreshed
 * through dataLoading, timelineAdd and the deleted-item event.
 */
public class TimelineComp implements IPlayerTabComposite {

	@Inject private IEventBroker eventBroker;
	@Inject private ESelectionService selectionService;

	Composite mainComposite;
	IAMRCPPlayer mainPlayer;
	
	Gallery gallery;
	DefaultGalleryGroupRenderer gr;
	SwitchButton autoCreateBtn;
	
	/**
	 * Width and height in pixels of each gallery cell; the saved property replaces this default in
	 * createTimelineGallery.
	 */
	int imgSize = 170;
	/**
	 * Entities currently shown; galleryLoading and dataLoading replace it by reference, so later
	 * add and remove calls change whatever list was passed in.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();
	
	public int timelineNo = 50; 

	/**
	 * Last job scheduled by generateTimeline, kept so a new generation is refused while this one
	 * is still loading.
	 */
	LoadingJob loadingJob;
	
	/**
	 * Only the outer composite is created here, so getControl works at once; its layout and
	 * children are added later in createTimelineGallery.
	 */
	public TimelineComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		this.mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
	}

	@PostConstruct
	public void createTimelineGallery() {
		
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo( mainComposite);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		mainComposite.setLayoutData(data);
		
		Group timelineGroup = new Group(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(0, 0).numColumns(1).applyTo(timelineGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(timelineGroup);

		
		Composite headerComp = new Composite(timelineGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(headerComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(headerComp);
		
		Label lbl = new Label(headerComp, SWT.NONE);
		lbl.setAlignment(SWT.RIGHT);
		GridDataFactory.fillDefaults().hint(70, -1).grab(false, true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		lbl.setText("이미지"); 
		
		// 이미지 크기를 제어하기 위한 spinner 
		int propSize = AMPropService.getInstance().getInt(PropType.TIMELINE_IMAGE_SIZE);
		// A saved value of -1 keeps the 170 default, and values above 300 are capped to the
		// spinner maximum, e.g. 450 becomes 300.
		if(propSize != -1 ) {
			if(propSize > 300) {
				propSize = 300;
			}
			imgSize = propSize;
		}
		
		Spinner imgSpinner = new Spinner(headerComp, SWT.BORDER | SWT.RIGHT);
		imgSpinner.setMinimum(10);
		imgSpinner.setMaximum(300);
		imgSpinner.setIncrement(5);
		imgSpinner.setSelection(imgSize);
		
		GridDataFactory.fillDefaults().hint(50,  -1).grab(false, true).align(SWT.RIGHT, SWT.CENTER).applyTo(imgSpinner);
		imgSpinner.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int newImgSize = imgSpinner.getSelection();
				try {
					// Nothing happens when the size is unchanged; otherwise the size is saved
					// first, so if saving throws, imgSize and the renderer keep their old values.
					if( imgSize != newImgSize ) {
						AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_IMAGE_SIZE, newImgSize);
						imgSize = newImgSize;
						gr.setItemWidth(imgSize);
						gr.setItemHeight(imgSize);

						// The gallery is rebuilt from timelineList so every item is laid out again
						// at the new cell size.
						GUIHelper.syncExec(() -> galleryLoading(timelineList));
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		
		autoCreateBtn = new SwitchButton(headerComp, SWT.NONE);
		autoCreateBtn.setInsideMargin(3, 1);
		autoCreateBtn.setText("자동생성");
		autoCreateBtn.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());
		autoCreateBtn.addSelectionListener( new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isAuto = autoCreateBtn.getSelection();
				AMPropService.getInstance().setTimelineAutoCreate(isAuto);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
			
		});
		// The switch starts from the saved preference; its listener above writes every later
		// change back to that preference.
		boolean isAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();
		autoCreateBtn.setSelection(isAutoCreate);
		
		
		Composite topComp = new Composite(timelineGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(topComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(topComp);
		
		Chips deleteItem = new Chips(topComp, SWT.PUSH );
		deleteItem.setImage(AMImages.Delete.getImage() );
		deleteItem.setChipsBackground(AMColor.COLOR_DARK_GRAY);
		deleteItem.setForeground(AMColor.COLOR_WHITE);
		deleteItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				GalleryItem[] items = gallery.getSelection(); 
				if( items.length < 1) {
					AMDialog.inform( "삭제를 위해, 타임라인을 선택하세요.");
					return;
				}
				
				
				// For each selected item the entity is removed from the local index, then
				// DELETED_ENTITYITEM is posted; removeGalleryItem in this class listens on that
				// topic and removes the matching item and list entry.
				boolean isDelete = AMDialog.isConfirmed("확인", "선택된 타임라인을 삭제하시겠습니까?");
				if( isDelete == true) {
					for(GalleryItem item : items) {
						TimelineEntity entity = (TimelineEntity)item.getData();
						
						// 로컬 스토리지 삭제 
						TimelineService.getInstance().deleteIndex(entity);

						// 이벤트 전송하여 삭제한다. 
						eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
					}
				}
			}
		});
		
		
		Chips prevItem = NebulaHelper.createGeneralBtnChips(topComp, "Prev", AMImages.Music_Prev.getImage(),  AMColor.getColor(80, 107, 179));
		prevItem.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Prev and Next only post a PlayEvent to the main view player topic; this tab does
				// not move playback itself.
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
			}
		});
		Chips nextItem = NebulaHelper.createGeneralBtnChips(topComp, "Next", AMImages.Music_Next.getImage(), AMColor.getColor(80, 107, 179));
		nextItem.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
			}
		});
		
		Chips toolItem = NebulaHelper.createGeneralBtnChips(topComp, "재구성", null, AMColor.getColor(33, 33, 33));
		toolItem.setText("재구성");
		toolItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				MovieFileEntity entity = mainPlayer.getCurrentFile();
				if(entity != null) {

					// The dialog is prefilled with the saved interval; an empty answer or a
					// cancelled dialog returns with nothing changed.
					long timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
					String defaultVal = new StringBuilder("").append(timelineSec).toString();
					String secStr = Dialog.ask("타임라인을 구성하기 위한 간격 지정", 
							  "초단위를 입력해주세요. 간격이 짧을수록 수행시간이 더 소요됩니다.\n"
							+ "10보다는 커야 됩니다.\n"
							+ "사용자가 직접 추가한 타임라인은 삭제되지 않습니다.", defaultVal);
					
					if( Utils.isEmpty(secStr)) {
						return;
					}
					
					secStr = secStr.trim();
					
					try {
						// Values below 10 are raised to 10, so "5" saves 10; text such as "abc"
						// throws, shows a warning and returns before any generation starts.
						timelineSec = Long.parseLong(secStr);
						if( timelineSec <  10 ) {
							timelineSec = 10;
						}
						
						AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_GEN_SEC, timelineSec);
					} catch(Exception ex) {
						AMDialog.warning(mainComposite.getShell(), "오류", "초단위 지정을 위한 숫자만 입력하세요.");
						return;
					}

					// The interval is not passed along; the job inside generateTimeline reads it
					// back from the property saved just above.
					generateTimeline(entity);
				}
			}
		});
		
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
		
		// While the user scrolls, items are drawn at lower quality, and they are redrawn at full
		// quality after a 500 ms pause.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);

		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		
		boolean isDarkTheme = AMPropService.getInstance().isDarkTheme();
		if(isDarkTheme == true ) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		gallery.addMouseListener( new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				// The selection service is cleared first, so a click on empty space leaves null
				// there instead of the previous items.
				selectionService.setSelection(null );
				
				// 선택된 이미지가 없으면 보내지 않는다. 
				GalleryItem[] selection =  gallery.getSelection();

				if(selection == null || selection.length < 1) {
					return;
				}
				
				selectionService.setSelection(selection);
				
				// Only a first press (count 1) posts SELECTED_ENTITY_ITEM, with the first selected
				// entity; the second press of a double-click does not post it again.
				if( e.count == 1 ) {
					GalleryItem item = selection[0];
					TimelineEntity timelineEntity = (TimelineEntity)item.getData();
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", timelineEntity);
				}
				
			}

			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) { }
			
		});
	
		Menu popupMenu = new Menu(gallery);
		MenuItem delMenu = new MenuItem(popupMenu, SWT.CASCADE);
		delMenu.setImage(AMImages.Delete.getImage());
		delMenu.setText("삭제");
		delMenu.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				GalleryItem[] items = gallery.getSelection();
				// The context-menu delete goes through TimelineDeleteHandler rather than the
				// confirm-and-delete loop of the header chip.
				TimelineDeleteHandler.deleteTimeline(items, eventBroker);
			}
		});
		gallery.setMenu(popupMenu);
	}
	
	/**
	 * Clears the gallery, checks the license limit, then schedules a loading job that deletes the
	 * file's stored timelines, builds new thumbnails at the saved interval, indexes them and loads
	 * them into the gallery.
	 */
	private void generateTimeline(MovieFileEntity entity) {
		// The gallery is cleared before the license check, so a refused request leaves it empty.
		galleryClear();
	   	gallery.redraw();
	   	
	   	// A non-empty message marks a restricted license; generation is then refused only once
	   	// more than 20 timelines are stored in total, e.g. 21 stored gives the error and 20 still
	   	// proceeds.
	   	String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Adult, BRAMETIXFunction.Timeline);
	   	if(Utils.isNotEmpty(accessMsg)) {
	   		if(TimelineService.getInstance().getTimelineTotalCount()>20) {
	   			AMDialog.error("현재 라이센스의 데이타수 생성 제한 (타임 라인): " + accessMsg);
	   			return;
	   		}
	   	}
		
		AbstractLoadService loadService = new AbstractLoadService() {
			
			@Override
			public void evaluate(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				// Runs inside the loading job. Existing timelines for the file are deleted first,
				// then thumbnails are built at the saved interval and indexed. If anything throws,
				// the timelines still stored for the file are shown and an error is reported.
				List<TimelineEntity> newList = new ArrayList<>();
				// Set when any step throws, so the UI can warn that the earlier timelines may
				// already be gone.
				boolean failed = false;
				try {
					// 타임라인을 새로 생성하기 위해 기존 타임라인을 삭제 
					TimelineService.getInstance().deleteMediaTimeline(entity.getDocId());
					
					long timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
					// 생성 
					newList = TimelineService.getInstance().getTimelineThumb(entity, timelineSec);
					
					TimelineService.getInstance().updateTimelineIndex(entity, newList);
					
				} catch(Exception e) {
					e.printStackTrace();
					failed = true;
					// Whatever is still stored for the file is shown instead; after a failure past
					// the delete step, this can be an empty list.
					newList = TimelineService.getInstance().search(entity.getDocId());
				}
				
				// Copied into final locals because the lambda below cannot capture the reassigned
				// variables.
				final List<TimelineEntity> resultList = newList;
				final boolean isFailed = failed;
				// 화면에서 구성하기 위해서 내부적으로 가지고 있는 것을 보내주도록 한다. 
				GUIHelper.syncExec(() -> {
					if(isFailed) {
						AMDialog.error("타임라인 생성 중 오류가 발생했습니다. 기존 타임라인이 삭제되었을 수 있습니다.");
					}
					galleryLoading(resultList);
				});
			}
		};
		
		// Two guards: the previous job must report it has finished, and no job may be found under
		// the "loading_job_family" family. If either check fails, the request is dropped without
		// notice and the gallery stays cleared.
		boolean finished = true;
		if(loadingJob != null) {
			finished = loadingJob.isLoadFinished();
		}
		
		if( finished == true ) {
			synchronized(this) {
				IJobManager jobManager = Job.getJobManager();
				Job[] jobs = jobManager.find("loading_job_family");
				if(Utils.isEmpty(jobs)) {
					// The progress visualizer is attached to the gallery, and the job starts after
					// a 100 ms delay.
					loadingJob = LoadingJob.createService((ILoadService) loadService, new ProgressLoaderVisualizer((ILoadService) loadService, gallery));
					loadingJob.schedule(100);
				}
			}
		}
	}
	
	// 검색된 리스트를 갤러리에 로딩 한다. 
	public void galleryLoading(List<TimelineEntity> list) {
		// Returns at once if the tab's gallery is gone, e.g. after destroy, and checks again after
		// clearing, before any new items are added.
		if( gallery.isDisposed() )
			return;

		galleryClear();

		gallery.redraw();
		
		if( gallery.isDisposed() )
			return;
			
		// The given list is kept by reference, not copied; an empty list leaves the gallery with
		// no group at all.
		timelineList = list;
		if(timelineList.isEmpty()) {
			return;
		}

		try {
			GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));

			FontDescriptor boldDescriptor = 
				 FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);

			// A new bold font is made on every load, and the listener below frees it when the
			// group is disposed, e.g. by removeAll in galleryClear.
			Font boldFont = boldDescriptor.createFont(group.getDisplay());
			group.setFont(boldFont);
			
			group.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if( ! boldFont.isDisposed() ) 
						 boldFont.dispose();
				}
			});
			
			group.setText("Timeline");
			
			group.setExpanded(true);
			
			// gallery group 과 item 에 추가 한다. 
			addItemToGroup( group, list, false );
			gallery.redraw();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entities with no thumbnail bytes are skipped, so the gallery can show fewer items than the
	 * list holds.
	 */
	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		for (TimelineEntity thumbEntity : list) {
			if( thumbEntity.getThumbImage() == null )
				continue;
			
			// The image is decoded from the stored bytes; both the group dispose listener and
			// galleryClear may free it, and the isDisposed checks stop a second dispose.
			final Image itemImage = new Image(mainComposite.getDisplay(), new ByteArrayInputStream(thumbEntity.getThumbImage()));
			
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			group.addDisposeListener( new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if( ! itemImage.isDisposed() ) 
						itemImage.dispose();
				}
			});
			
			
			item.setData(thumbEntity);
			String displayName = thumbEntity.getThumbTimeStr();
			
			// A time string T is shown as "[T]".
			displayName = new StringBuilder("[").append(displayName).append("]").toString();
			
			item.setText(displayName);

			String type = thumbEntity.getTimelineType();
			// Timelines of type "User" get a yellow star in the top-left corner through the
			// overlay data key that Nebula's item renderer reads.
			if("User".equals(type)) {
				Image[] overlayImage = new Image[1];
				overlayImage[0] = AMImages.StarYellow_High.getImage();
				
				item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", overlayImage);
			}
			
		}
	}

	// 전체 모든 그룹 및 Item 을 클리어 한다. 
	protected void galleryClear() {
		// Images are disposed before removeAll, so decoded thumbnails are freed even when an item
		// has no dispose listener of its own.
		if( gallery.isDisposed() ) 
			return ;
		
		GalleryItem[] groups = gallery.getItems() ;
		for( GalleryItem group : groups ) {
			
			GalleryItem[] items = group.getItems();
			for ( GalleryItem item : items) {
				Image image = item.getImage();
				if (image != null)  {
					if( image.isDisposed() == false )
						image.dispose();
				}
			}
		}
		
		// Removing the groups disposes them, which fires the font and image dispose listeners
		// added in galleryLoading and addItemToGroup.
		gallery.removeAll();
		gallery.clearAll( true );
	}

	@Override
	public void dataLoading() {
		if( gallery.isDisposed() ) 
			return ;
		
		MovieFileEntity entity = this.mainPlayer.getCurrentFile();
		// Stored timelines for the current file are loaded first; generation is tried only when
		// that search finds none.
		timelineList = TimelineService.getInstance().search(entity.getDocId());
		
		if(timelineList.isEmpty()) {
			// Auto generation needs both the switch on screen and the saved preference to be on.
			if(autoCreateBtn.getSelection() == true) {
				boolean timelineAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();
				if(timelineAutoCreate) {
					generateTimeline(entity);
				}
			}
		} else {
			galleryLoading(timelineList);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 신규 타임라인 추가 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void timelineAdd(TimelineEntity entity) {
		if(entity != null) {
			timelineList.add(entity);
			// The list is sorted by TimelineEntity's own ordering, and then the whole gallery is
			// rebuilt instead of inserting one item.
			Collections.sort(timelineList);			// 다시 정렬을 한다. 
			galleryLoading(timelineList);
		}
	}
	
	@Inject @Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {
		// The entity leaves timelineList even when the gallery is already disposed; matching
		// relies on TimelineEntity.equals.
		timelineList.remove(entity);
		
		if( gallery.isDisposed() ) 
			return ;
		
		// 삭제된 것이 있으면, 해당 것만 삭제한다. 
		GalleryItem[] groups = gallery.getItems();
		for( GalleryItem group : groups ) {
			GalleryItem[] items = group.getItems();
			for( GalleryItem item : items) {
				
				// timeline 에 관련된 항목인 경우 
				if( item.isDisposed() == false) {
					if( item.getData() instanceof TimelineEntity ) {
						TimelineEntity itemEntity = (TimelineEntity)item.getData();
						if( itemEntity.equals(entity) ) {
							// Only the first matching item is removed, after which the search
							// stops.
							gallery.remove(item);
							return ;
						}
					}
				}
			}
		}
	}
	
	@Override
	public Composite getControl() {
		return this.mainComposite;
	}
	
	/**
	 * Disposes the tab's composite and releases timelineList when the container destroys this
	 * object.
	 */
	@PreDestroy
	public void destroy() {
		if( ! mainComposite.isDisposed() ) {
			mainComposite.dispose();
		}
		
		if(gallery.isDisposed() == false ) {
			gallery.clearAll();
		}
		
		timelineList = null;
	}
}
