/*
 * Builds the player's information panel: a tab folder filling this composite, holding four tabs
 * for media info, play list, timeline and video cut. Each tab's control is also stored as its data
 * as an IPlayerTabComposite. Switching tabs, or a play-file-changed event on the UI event topic,
 * reads that data back and calls dataLoading on the selected tab only. The constructor only stores
 * the player, so createGui must run after injection has filled the context and event broker. Only
 * the play list composite is injected into the context, and release undoes that on destroy.
 */
package com.brametix.vlcplayer;

import com.brametix.entity.MovieFileEntity;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.vlcplayer.comps.IPlayerTabComposite;
import com.brametix.vlcplayer.comps.internal.MediaInfoComp;
import com.brametix.vlcplayer.comps.internal.PlayListGalleryComp;
import com.brametix.vlcplayer.comps.internal.TimelineComp;
import com.brametix.vlcplayer.comps.internal.VideoCutComp;
import com.brametix.vlcplayer.player.IMainPlayer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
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
	
	/**
	 * Used to inject and later uninject the play list composite.
	 */
	@Inject
	private IEclipseContext context;
	
	@Inject
	private IEventBroker eventBroker;
	private IMainPlayer mainPlayer;
	private CTabFolder tabFolder;
	
	/**
	 * Each of these is also attached as data to its tab, which is how selection handlers find it.
	 */
	IPlayerTabComposite mediaInfoComp;
	IPlayerTabComposite playListComp;
	IPlayerTabComposite timelineComp;
	IPlayerTabComposite videoCutComp;
	
	/**
	 * Builds no widgets here, because the tab composites need the injected event broker and
	 * context, which are only set before the PostConstruct method runs.
	 */
	public PlayerInfoTabComp(IMainPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
	}
	@PostConstruct
	public void createGui() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(this);
		
		tabFolder = new CTabFolder(this, SWT.TOP);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(tabFolder);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true,true);
		tabFolder.setLayoutData(data);
		tabFolder.setSelectionForeground(AMColor.getColor(99, 99, 200));

		CTabItem basicInfoTab = createTabBasic();
		createTabPlayList();
		createTimeline();
		createTabVideoCut();
		// The selection listener is added after this call, so this selection does not call
		// dataLoading on the first tab.
		tabFolder.setSelection(basicInfoTab);
		
		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem item = tabFolder.getSelection();
				// The cast holds because every tab created in this class stores its
				// IPlayerTabComposite as data.
				IPlayerTabComposite comp = (IPlayerTabComposite) item.getData();
				comp.dataLoading();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
    public CTabItem createTabBasic() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Movie.getImage());
		tabItem.setText("미디어 정보");

		// The event broker passed here is the injected one, so this must run from createGui rather
		// than the constructor.
		mediaInfoComp = new MediaInfoComp(mainPlayer, tabFolder, SWT.NONE, eventBroker);
		tabItem.setControl((Composite)mediaInfoComp);
		tabItem.setData(mediaInfoComp);
		return tabItem;
	}
    public CTabItem createTabPlayList() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Play_List2.getImage());
		tabItem.setText("재생목록");

		playListComp = new PlayListGalleryComp(mainPlayer, tabFolder, SWT.NONE);
		// Only this composite is injected into the context; release uninjects it so it stops
		// receiving context updates.
		ContextInjectionFactory.inject(playListComp, context);
		tabItem.setControl((Composite)playListComp);
		tabItem.setData(playListComp);
		return tabItem;
	}
    
    public CTabItem createTimeline() {
    	CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
    	tabItem.setImage(AMImages.Timeline.getImage());
		tabItem.setText("타임라인");
		
		timelineComp = new TimelineComp(mainPlayer, tabFolder, SWT.NONE, eventBroker);
		tabItem.setControl((Composite)timelineComp);
		tabItem.setData(timelineComp);
		return tabItem;
	}
    
    public CTabItem createTabVideoCut() {
    	CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
    	tabItem.setImage(AMImages.Movie_Cut.getImage());
    	tabItem.setText("자르기");
    	
    	videoCutComp = new VideoCutComp(mainPlayer, tabFolder, SWT.NONE, eventBroker);
    	tabItem.setControl((Composite)videoCutComp);
		tabItem.setData(videoCutComp);
		return tabItem;
	}
    
    /**
     * Optional lets injection succeed before any event has been posted. Each event reloads only
     * the visible tab; the other tabs reload when the user selects them.
     */
    @Inject@Optional
    public void currentPlayerItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") MovieFileEntity obj) {
		CTabItem tab = tabFolder.getSelection();
		IPlayerTabComposite playerComposite = (IPlayerTabComposite)tab.getData();
		
		playerComposite.dataLoading();
	}
    
    @PreDestroy
    public void preDestroy() {
    	release();
    	logger.debug("playerInfoTabComp destroy");
    }
    
    /**
     * Called from preDestroy, and it must run while the context is still available.
     */
    public void release() {
    	ContextInjectionFactory.uninject(playListComp, context);
    }
}
