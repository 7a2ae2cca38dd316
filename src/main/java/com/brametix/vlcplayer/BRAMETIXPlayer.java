/*
 * Keeps one player window in the static INSTANCE, created by getInstance and injected with the
 * Eclipse context so its @UIEventTopic methods receive broker events. open() builds the shell: a
 * title bar with buttons, and a sash split between a metadata sidebar and the video view. The play
 * list and the current file live here; the play methods, prev/next events and the delete event
 * change the current file and post it on PLAY_MOVIE_FILE_CHANGED, whose handler here updates the
 * title. Window size, full-screen and sidebar state are read from AMPropService when the shell is
 * built and written back by close(). close() needs the shell from open(); it then uninjects,
 * clears the list and resets INSTANCE, so the next getInstance builds a fresh player.
 */
package com.brametix.vlcplayer;

import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.DeleteHandler;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.preferencewindow.PreferenceWindow;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.CustomSashForm;
import com.brametix.vlcplayer.composite.IPlayerView;
import com.brametix.vlcplayer.composite.PlayerInfoTabComp;
import com.brametix.vlcplayer.composite.PlayerViewComp;
import com.brametix.vlcplayer.events.PlayEvent;
import com.brametix.vlcplayer.events.PlayerCloseEvent;
import com.brametix.vlcplayer.events.PlayerToggleEvent;
import com.brametix.vlcplayer.helper.DesignHelper;
import com.brametix.vlcplayer.helper.PlayerPreferenceHelper;
import com.brametix.vlcplayer.listener.ShellMoveListener;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BRAMETIXPlayer implements IAMRCPPlayer {

	private static final Logger logger = LoggerFactory.getLogger(BRAMETIXPlayer.class);

	@Inject
	private IEclipseContext context;
	
	@Inject
	private IEventBroker eventBroker;
	
	private Shell shell;

	private Label title;
	private IPlayerView playerComp;
	private PlayerInfoTabComp playerInfoTabComp;
	private Chips sidebarExpandOrCollapseBtn;
	private Chips fullBtn;

	/**
	 * Membership and indexOf checks go through MovieFileEntity.equals. resourceRelease sets this
	 * to null.
	 */
	private LinkedList<MovieFileEntity> playList = new LinkedList<MovieFileEntity>();
	/**
	 * Every value assigned comes from a MovieFileEntity parameter or from the play list, which
	 * getTitle and getCurrentFile rely on when they cast it.
	 */
	private IFileEntity currentMovieFile;

	private CustomSashForm sashForm;
	
	/**
	 * Set by getInstance and cleared by shellClose and by the shell-closed listener.
	 */
	public static IAMRCPPlayer INSTANCE;
    
	/* true = full screen */
	private boolean isFullScreen = false;
	
	/**
	 * Sidebar preference used by the All toggle to decide whether to re-show the sidebar when
	 * leaving full screen. Only the Sidebar toggle changes it; createShell reads the saved
	 * preference into a local variable, so this field starts true.
	 */
	private boolean isShowSidebar = true;

	/**
	 * The context is used only on first creation; later calls return the existing instance
	 * unchanged.
	 */
	public static IAMRCPPlayer getInstance(final IEclipseContext context) {
		if (INSTANCE == null) {
			INSTANCE = new BRAMETIXPlayer();
			ContextInjectionFactory.inject(INSTANCE, context);
		}

		return INSTANCE;
	}

	private BRAMETIXPlayer() {}

	@Override
	public void play(List<MovieFileEntity> _playList, MovieFileEntity _currentMovieFile){
		// The list object is refilled in place, so a list already obtained from getAllPlayList
		// sees the new contents.
		playList.clear();
		playList.addAll(_playList);
		currentMovieFile = _currentMovieFile;

		// post is asynchronous, so the title changes after this returns.
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", currentMovieFile);
	}
	public void play(MovieFileEntity mFile, TimelineEntity timeline){
		
		// A file already in the list is not added a second time.
		if(!playList.contains(mFile)){
			playList.add(mFile);
		}
		
		currentMovieFile = mFile;
		
		// The timeline goes on the shared selection topic rather than PLAY_MOVIE_FILE_CHANGED, so
		// the title is not updated here.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", timeline);
	}
	
	public void setIEclipseContext(IEclipseContext context){
		this.context = context;
	}
	
	@Override
	public void open() {
		// A second call while the shell exists does nothing.
		if (shell == null) {
			shell = createShell();
			shell.open();
		}
	}

	private Shell createShell() {
		Shell shell = new Shell(SWT.RESIZE);
		shell.setImage(AMImages.Player32.getImage());
		shell.setText("BRAMETIX Player");
		shell.setLayout(new FillLayout());
		
		//전체화면, 창크기 셋팅
		isFullScreen = AMPropService.getInstance().getBoolean(PropType.Player_FullScreen);
		shell.setFullScreen(isFullScreen);
		if(!isFullScreen){
			String windowSizeStr = AMPropService.getInstance().getString(PropType.Player_Size);
			
			// Accepts sizes of one to four digits on each side. Because find() is used,
			// surrounding text is ignored: "size 1280x720px" yields 1280 and 720. With no match
			// the shell keeps its default bounds.
			Pattern pattern = Pattern.compile("[0-9]{1,4}(x)[0-9]{1,4}");
			Matcher matcher = pattern.matcher(windowSizeStr);
			if(matcher.find()){
				windowSizeStr = matcher.group();
				String[] arr = windowSizeStr.split("x");
				int width = Integer.parseInt(arr[0]);
				int height = Integer.parseInt(arr[1]);
				
				Monitor monitor = shell.getDisplay().getPrimaryMonitor();
				Rectangle monitorRect = monitor.getBounds();
				// Centres the window on the primary monitor; for example, a 1920-wide monitor at
				// x=0 and a 1280-wide window give x=320. A window larger than the monitor gets a
				// negative offset.
				int x = monitorRect.x + (monitorRect.width - width) / 2;
				int y = monitorRect.y + (monitorRect.height - height) / 2;

				shell.setBounds(x, y, width, height);
			}
		}
		
		// Closing from the window frame releases resources but does not save the size, full-screen
		// or sidebar preferences the way close() does.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				resourceRelease();
				if (INSTANCE == BRAMETIXPlayer.this) {
					INSTANCE = null;
				}
			}
		});

		Composite mainComp = new Composite(shell, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainComp);
		mainComp.setBackground(AMColor.getColor(0, 0, 0));

		{
			{ // Title
				Composite topComp = new Composite(mainComp, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);
				// Six columns: the title area plus five buttons.
				GridLayoutFactory.fillDefaults().spacing(0, 2).margins(0, 0).numColumns(6).applyTo(topComp);
				
				{
					Composite topLeftComp = new Composite(topComp, SWT.NONE);
					GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(topLeftComp);
					GridDataFactory.fillDefaults().grab(true, false).applyTo(topLeftComp);
					topLeftComp.setBackground(DesignHelper.getBackColor());
					
					title = new Label(topLeftComp, SWT.NONE);
					GridDataFactory.fillDefaults().grab(true, false).applyTo(title);
					title.setBackground(DesignHelper.getBackColor());
					title.setForeground(AMColor.getColor(200, 200, 200));
					// With no current file the title is empty.
					title.setText(getTitle(currentMovieFile));
					
					ShellMoveListener l = new ShellMoveListener(shell);
					title.addListener(SWT.MouseDown, l);
					title.addListener(SWT.MouseUp, l);
					title.addListener(SWT.MouseMove, l);
				}
				
				{
					//설정변경 버튼
					Chips configBtn = new Chips(topComp, SWT.PUSH);
					DesignHelper.setChipButtonColor(configBtn);
					configBtn.setImage(AMImages.Config.getImage());
					configBtn.setToolTipText("설정 변경하기");
					configBtn.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Settings are saved and announced only when the preference window's
							// open returns true; the change notice carries an empty payload.
							PreferenceWindow prefWin = PlayerPreferenceHelper.createPlayerPrefWindow(shell);
							if(prefWin.open()){
								PlayerPreferenceHelper.savePlayerConf(prefWin.getValues());
								eventBroker.post("TOPIC_BRAMETIX/Player/PlayerConfChange", "");
							}
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
				}
				
				{
					//외부 플레이어로 전환하기 버튼
					Chips externalPlayerBtn = new Chips(topComp, SWT.PUSH);
					DesignHelper.setChipButtonColor(externalPlayerBtn);
					externalPlayerBtn.setImage(AMImages.Player_Pot.getImage());
					externalPlayerBtn.setToolTipText("기본 Player로 전환하기");
					externalPlayerBtn.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							IFileEntity entity = currentMovieFile;
							if(entity != null){
								// Program.launch hands the file to the operating system's
								// associated program. The player then closes whether or not a file
								// was launched.
								Program.launch(entity.getFilePath());
							}
							
							close();
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
				}

				{ 
					sidebarExpandOrCollapseBtn = new Chips(topComp, SWT.PUSH);
					GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(sidebarExpandOrCollapseBtn);
					DesignHelper.setChipButtonColor(sidebarExpandOrCollapseBtn);
					sidebarExpandOrCollapseBtn.setImage(AMImages.SideBar_Show.getImage());
					sidebarExpandOrCollapseBtn.setToolTipText("Sidebar 보이기/감추기");
					sidebarExpandOrCollapseBtn.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							toggleSidbar();
						}
					});
				}
				
				{
					fullBtn = new Chips(topComp, SWT.PUSH);
					GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(fullBtn);
					DesignHelper.setChipButtonColor(fullBtn);
					fullBtn.setImage(AMImages.Resize_Full.getImage());
					fullBtn.setToolTipText("창 원래크기/최대화");
					fullBtn.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							toggleFull();
						}
					});
				}

				{
					Chips closeBtn = new Chips(topComp, SWT.PUSH);
					GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(closeBtn);
					DesignHelper.setChipButtonColor(closeBtn);
					closeBtn.setImage(AMImages.Exit.getImage());
					closeBtn.setText("Close");
					closeBtn.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							close();
						}
					});
				}
			}
			
		}

		/* START SASHFORM-----------------------------------------------------*/
		{ //SASH FORM
			//SASHFORM을 감싸줄 컴포짓
			Composite sashComp = new Composite(mainComp, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(sashComp);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(sashComp);
			
			sashForm = new CustomSashForm(sashComp, SWT.HORIZONTAL | SWT.SMOOTH);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);
			sashForm.setSashWidth(3);
			sashForm.setBackground(AMColor.getColor(0, 0, 0));
			
			{ //사이드바(비디오메타정보)
				// The sidebar must be created first so that getChildren()[1] is the player view
				// when hiding the sidebar.
				playerInfoTabComp = new PlayerInfoTabComp(this, sashForm, SWT.BORDER);
				ContextInjectionFactory.inject(playerInfoTabComp, context);
			}

			{ //비디오 플레이어 부분
				playerComp = new PlayerViewComp(this, sashForm, SWT.NONE);
				ContextInjectionFactory.inject(playerComp, context);
			}

			// Gives the sidebar 3 parts and the player 10 parts of the width.
			sashForm.setWeights(new int[] { 3, 10 });
			
			//사이드바 보일까/감출까?
			boolean isShowSidebar = AMPropService.getInstance().getBoolean(PropType.Player_Sidebar);
			if(!isShowSidebar){
				// Maximizing the player view hides the sidebar.
				sashForm.setMaximizedControl(sashForm.getChildren()[1]);
			}
			
		}
		/* END SASHFORM------------------------------------------------------*/

		if (!isFullScreen) {
			GUIHelper.centerShell(shell);
		}
		
		return shell;
	}

	public String getTitle(IFileEntity entity) {
		if (entity != null) {
			// The cast assumes a MovieFileEntity; the leading space pads the label text.
			MovieFileEntity mFile = (MovieFileEntity) entity;
			return new StringBuilder(" ").append(mFile.getFileFullName()).toString();
		}

		return "";
	}

	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") final MovieFileEntity currentMovieFile) {
		// Events can arrive before the shell is built or after it is disposed.
		if (title != null && !title.isDisposed()) {
			title.setText(getTitle(currentMovieFile));
		}
	}

	@Inject
	@Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		// Only the first selected element is considered.
		if(entityList == null || entityList.isEmpty()){
			return;
		}
		
		Object obj = entityList.get(0);
		
		if(obj instanceof MovieFileEntity){
			MovieFileEntity entity = (MovieFileEntity)obj;
			// Only files already in the play list can become current; others produce a notice.
			if(playList.contains(entity)){
				eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", entity);
			}else{
				AMDialog.notify("알림", "해당 미디어는 현재의 플레이 리스트에 존재하지 않습니다.");
			}
		}
	}

	/** 전체화면으로 전환/해제 */
	private boolean toggleFull(){
		// Returns the new full-screen state.
		boolean isMax = shell.getFullScreen();
		shell.setFullScreen(!isMax);
		
		return !isMax;

	}
	
	/** 사이드바 토글 
	 * 
	 * @return
	 * 토글 전 사이드바 표시여부
	 * */
	private boolean toggleSidbar(){
		//싸이드바가 최대화중이면 최대화해제 -> 사이드바 보이기/아니면 최대화
		boolean isShowSidebar = sashForm.getMaximizedControl() == null;
		if(!isShowSidebar){
			sashForm.setMaximizedControl(null);
			playerComp.layoutPlayer();
		}else{
			sashForm.setMaximizedControl(sashForm.getChildren()[1]);
		}
		
		return isShowSidebar;
	}

	@Inject
	@Optional
	public void playerToggleEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerToggleEvent event) {
		if(event == PlayerToggleEvent.Sidebar){
			// toggleSidbar returns the state before toggling, so the negation is the new state;
			// for example, a shown sidebar becomes hidden and the field becomes false.
			isShowSidebar = !toggleSidbar();
		}else if(event == PlayerToggleEvent.WindowFull){
			toggleFull();
		}else if(event == PlayerToggleEvent.All){
			// Entering full screen hides the sidebar. Leaving it re-shows the sidebar only if
			// isShowSidebar is true, and these toggles leave that field untouched, so the
			// preference survives the round trip. The topic is shared with closeEvent and
			// playEvent, each taking a different event type.
			isFullScreen = toggleFull();
			
			if(isFullScreen){
				boolean isSidebarShown = sashForm.getMaximizedControl() == null;
				if(isSidebarShown){ //사이드바가 보여지는 중이면
					toggleSidbar(); //감추기
				}
			}else {
				if(isShowSidebar){ //전체화면 해재할 때 사이드바 보기 설정인경우..

					boolean isSidebarShown = sashForm.getMaximizedControl() == null;
					if(!isSidebarShown){ //사이드바가 감춰져있으면
						toggleSidbar(); //사이드바 보여주기
					}
				}
			}
			
		}
	}

	private void resourceRelease() {
		// The current file is posted to the gallery selection topic before this object stops
		// listening.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_GALLERY_ITEM", currentMovieFile);
		
		ContextInjectionFactory.uninject(playerInfoTabComp, context);
		ContextInjectionFactory.uninject(playerComp, context);
		// Uninjecting this object unsubscribes its @UIEventTopic handlers.
		ContextInjectionFactory.uninject(this, context);
		
		// The null check lets this run a second time, which happens when shellClose's
		// shell.close() fires the shell-closed listener.
		if(playList != null){
			playList.clear();
			playList = null;
		}
		sidebarExpandOrCollapseBtn = null;
		fullBtn = null;
	}

	/**
	 * INSTANCE is cleared before closing, so the shell-closed listener's INSTANCE check is false.
	 */
	private void shellClose(){
		INSTANCE = null;
		
		if(shell != null && !shell.isDisposed()){
			shell.close();
			shell.dispose();
			shell = null;
		}
	}
	
	@Override
	public void close() {
		// The size is saved only for a live window that is not full screen; for example, a
		// 1280x720 window stores "1280x720", which createShell parses back. A disposed shell is
		// recorded as full screen.
		if(!shell.isDisposed() && !shell.getFullScreen()){
			int windowx = shell.getSize().x;
			int windowy = shell.getSize().y;
			
			String windowSize = new StringBuilder().append(windowx).append("x").append(windowy).toString();
			AMPropService.getInstance().setProp(PropType.Player_Size, windowSize);
			AMPropService.getInstance().setProp(PropType.Player_FullScreen, Boolean.FALSE.toString());
		}else{
			AMPropService.getInstance().setProp(PropType.Player_FullScreen, Boolean.TRUE.toString());
		}
		
		boolean isShowSidebar = sashForm.getMaximizedControl() == null;
		AMPropService.getInstance().setProp(PropType.Player_Sidebar, isShowSidebar);
		AMPropService.getInstance().save();
		
		// Preferences are saved while the shell and sash still exist; then listeners and the list
		// are released, and finally the shell is disposed.
		resourceRelease();
		shellClose();
	}

	@PreDestroy
	public void preDestroy() {
		close();
		
		System.gc();
		
		logger.debug("BRAMETIX Player destroy");
	}
	
	@Inject
	@Optional
	public void closeEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerCloseEvent event) {
		close();
	}
	
	/**
	 * 삭제버튼 -> 현재 File 삭제
	 * */
	@Inject
	@Optional
	public void deleteCurrentItemEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/DeleteCurrentItem") Object eventSrc){
		// send is synchronous, so its handlers finish before the confirmation dialog opens.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");
		
		boolean isOk = MessageDialog.openConfirm(shell, "삭제 확인", "현재 파일을 삭제하시겠습니까?");
		boolean isDeleted = false;
		if(isOk){
			//1)파일 삭제하기
			isDeleted = DeleteHandler.deleteFile((MovieFileEntity)currentMovieFile);
		}
		
		//2)삭제 성공하면 -> 플레이리스트에서 현재 플레이타일 삭제, 다음 파일 이동하기
		if(isDeleted && !playList.isEmpty()){
			// The next item is the following one, or the previous one when the current file is
			// last. For example, with three items, index 2 goes to 1 and index 0 goes to 1; a
			// single item gives -1 and nothing plays. A current file not in the list (index -1)
			// moves to index 0.
			int currentIndex = playList.indexOf(currentMovieFile);
			int nextIndex = currentIndex;
			if(currentIndex == (playList.size() - 1)){
				nextIndex = currentIndex - 1;
			}else{
				nextIndex = currentIndex + 1;
			}
			
			IFileEntity nextPlayItem = null;
			if(nextIndex < playList.size() && nextIndex >= 0){
				nextPlayItem = playList.get(nextIndex);
			}
			
			// The deletion is announced before the file is removed from the list.
			eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", currentMovieFile);
			
			playList.remove(currentMovieFile);
			
			if(nextPlayItem != null){
				// With no next item, currentMovieFile still points to the deleted file.
				play(nextPlayItem);
			}
		}
	}

	@Override
	public int getCurrentIndex() {
		// Gives -1 when the current file is not in the list.
		return playList.indexOf(currentMovieFile); 
	}

	@Override
	public MovieFileEntity getCurrentFile() {
		return (MovieFileEntity)currentMovieFile;
	}
	
	@Override
	public void setCurrentFile(MovieFileEntity newCurrentFile){
		currentMovieFile = newCurrentFile;
	}
	
	@Override
	public MediaType getMediaType() {
		// Comes from the preferences, not from the current file.
		return AMPropService.getInstance().getMediaType();
	}
	
	@Inject
	@Optional
	public void playEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayEvent event) {
		MovieFileEntity currentMovieFile = getCurrentFile();
		if(currentMovieFile == null){
			return;
		}
		
		if(event == PlayEvent.PREV){
			// There is no wrap-around: PREV on the first item and NEXT on the last item do
			// nothing.
			int prevIndex = playList.indexOf(currentMovieFile) - 1;
			if(prevIndex >= 0){
				IFileEntity prevFile = playList.get(prevIndex);
				play(prevFile);
			}
		}else if(event == PlayEvent.NEXT){
			int nextIndex = playList.indexOf(currentMovieFile) + 1;
			if(nextIndex < playList.size()){
				IFileEntity nextFile = playList.get(nextIndex);
				play(nextFile);
			}
		}
	}
	
	/**
	 * Leaves the play list unchanged.
	 */
	private void play(IFileEntity playFile){
		currentMovieFile = playFile;
		
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", currentMovieFile);
	}

	@Override
	public List<MovieFileEntity> getAllPlayList() {
		// Returns the live list, not a copy; after close it is null.
		return playList;
	}

	@Override
	public IPlayerView getPlayer() {
		return playerComp;
	}

	@Override
	public Shell getShell() {
		return shell;
	}
}
