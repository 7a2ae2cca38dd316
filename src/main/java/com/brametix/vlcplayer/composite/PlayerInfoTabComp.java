/*
 * Builds a tab panel whose four pages share the player passed to the constructor. Each tab item
 * keeps its page in its item data, so the selection listener and the event handlers can find the
 * page on show and call its dataLoading. The constructor only stores the player; createGui runs as
 * a PostConstruct step, after context and eventBroker are injected, and builds the pages. Each
 * page is injected into the same context after it is built and uninjected in preDestroy, so the
 * create calls must come before preDestroy.
 */
package com.brametix.vlcplayer.composite;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.composite.tabitems.MediaInfoComp;
import com.brametix.vlcplayer.composite.tabitems.PlayListGalleryComp;
import com.brametix.vlcplayer.composite.tabitems.TimelineComp;
import com.brametix.vlcplayer.composite.tabitems.VideoCutComp;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerInfoTabComp extends Composite {
	private static final Logger logger = LoggerFactory.getLogger(PlayerInfoTabComp.class);
	@Inject
	private IEclipseContext context;
	@Inject
	private IEventBroker eventBroker;
	@Inject EMenuService menuService;
	
	private IAMRCPPlayer mainPlayer;
	private CTabFolder tabFolder;
	IPlayerTabComposite mediaInfoComp;
	IPlayerTabComposite playListComp;
	IPlayerTabComposite timelineComp;
	IPlayerTabComposite videoCutComp;
	
	/**
	 * Only the player is stored here; the tabs are built in createGui because the injected fields
	 * are still null while the constructor runs.
	 */
	public PlayerInfoTabComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.mainPlayer = mainPlayer;

	}
	
	@PostConstruct
	public void createGui() {
		// One column with no spacing or margins lets the tab folder below fill the whole
		// composite.
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0, 0).numColumns(1).applyTo(this);
		
		tabFolder = new CTabFolder(this, SWT.BORDER);
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0, 0).numColumns(1).applyTo(tabFolder);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(data);
		tabFolder.setSelectionForeground(AMColor.PART_TITLE_FOREGROUND);
		// The order of these create calls sets the tab order; only the first item is kept, so it
		// can be selected at the start.
		CTabItem basicInfoTab = this.createTabBasic();
		this.createTabPlayList();
		this.createTimeline();
		this.createTabVideoCut();
		
		// A programmatic selection does not notify selection listeners, and the listener is added
		// only afterwards, so this does not call dataLoading on the first page.
		tabFolder.setSelection(basicInfoTab);
		tabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem item = tabFolder.getSelection();
				// The cast holds only while each tab item carries its page through setData, as
				// every create method does.
				IPlayerTabComposite comp = (IPlayerTabComposite)item.getData();
		        comp.dataLoading();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	/**
	 * 파일정보표시
	 */
	public CTabItem createTabBasic() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setImage(AMImages.Movie.getImage());
        tabItem.setText("미디어 정보");
        
        // The event broker goes in as a constructor argument because the page is injected into the
        // context only on the next line, after it is built.
        mediaInfoComp = new MediaInfoComp(mainPlayer, tabFolder, SWT.NONE, eventBroker);
        ContextInjectionFactory.inject(mediaInfoComp, context);
        tabItem.setControl(mediaInfoComp.getControl());
        // Storing the page as item data is what lets the listener and event handlers reach it from
        // the selected item.
        tabItem.setData(mediaInfoComp);
		return tabItem;
	}
	
	/**
	 * 재생목록 탭 만들기
	 */
	public CTabItem createTabPlayList() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setImage(AMImages.Play_List2.getImage());
        tabItem.setText("재생목록");
        
        playListComp = new PlayListGalleryComp(mainPlayer, tabFolder, SWT.NONE);
        ContextInjectionFactory.inject(playListComp, context);
        tabItem.setControl(playListComp.getControl());
        tabItem.setData(playListComp);
		return tabItem;
	}
	
	/**
	 * 타임라인 탭 만들기
	 */
	public CTabItem createTimeline() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setImage(AMImages.Timeline.getImage());
        tabItem.setText("타임라인");
        
        timelineComp = new TimelineComp(mainPlayer, tabFolder, SWT.NONE);
        ContextInjectionFactory.inject(timelineComp, context);
        tabItem.setControl(timelineComp.getControl());
        tabItem.setData(timelineComp);
		return tabItem;
	}
	
	/**
	 * 자르기
	 */
	public CTabItem createTabVideoCut() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setImage(AMImages.Movie_Cut.getImage());
        tabItem.setText("자르기");
        
        videoCutComp = new VideoCutComp(mainPlayer, tabFolder, SWT.NONE);
        ContextInjectionFactory.inject(videoCutComp, context);
        tabItem.setControl(videoCutComp.getControl());
        tabItem.setData(videoCutComp);
        return tabItem;
	}
	
	/**
	 * UIEventTopic delivers the event on the UI thread; only the page now shown reloads, and the
	 * others load when their tab is selected.
	 */
	@Inject @Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") MovieFileEntity obj) {
		CTabItem tab = tabFolder.getSelection();
        IPlayerTabComposite playerComposite = (IPlayerTabComposite)tab.getData();
        playerComposite.dataLoading();
	}
	
	/**
	 * The refresh goes to the media info page whether or not its tab is selected.
	 */
	@Inject@Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MovieFileEntity obj) {
		mediaInfoComp.dataLoading();
	}
	
	@Inject
	@Optional
	public void timlineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity) {
		CTabItem tabItem = this.tabFolder.getSelection();
		// The new timeline entry is passed on only while the timeline tab is shown; on any other
		// tab this handler does nothing with it.
		if(tabItem.getData() instanceof TimelineComp) {
			((TimelineComp)timelineComp).timelineAdd(entity);
		}
	}
	
	/**
	 * Undoes the context injection done for each page in the create methods, so the pages stop
	 * getting injected events after this composite goes away.
	 */
	@PreDestroy
	public void preDestroy() {
		ContextInjectionFactory.uninject(mediaInfoComp, context);
		ContextInjectionFactory.uninject(playListComp, context);
		ContextInjectionFactory.uninject(timelineComp, context);
		ContextInjectionFactory.uninject(videoCutComp, context);
		logger.debug("playerInfoTabComp destroy");
	}
}
