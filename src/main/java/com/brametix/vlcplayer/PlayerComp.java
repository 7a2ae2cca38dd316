/*
 * Embeds a vlcj media player in an SWT composite and builds a control bar under it with seek
 * slider, time labels, prev/play/next buttons, a mute toggle, a volume slider and a thumbnail
 * button. The e4 container injects the broker and UI sync, then runs createGui, which loads VLC,
 * binds the video surface, starts a TickService whose onTick moves the seek slider, and starts a
 * daemon thread that hides the bar after two seconds without mouse movement. File changes arrive
 * on the PLAY_MOVIE_FILE_CHANGED topic and go through play, while keys, wheel and buttons post
 * prev, next, close and expand events on the MainviewPlayer topic. Static mute and volume come
 * from preferences at start and are saved back in preDestroy.
 */
package com.brametix.vlcplayer;

import com.brametix.core.util.TimeUtils;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.nebula.preferencewindow.PreferenceWindow;
import com.brametix.resource.AMImages;
import com.brametix.thirdparty.vlc.VLCLoader;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.vlcplayer.helper.DesignHelper;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.coolbutton.CoolButton;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionEvent;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionListener;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.events.PlayEvent;
import com.brametix.vlcplayer.events.PlayerCloseEvent;
import com.brametix.vlcplayer.events.ToggleExpandEvent;
import com.brametix.vlcplayer.player.IMainPlayer;
import com.brametix.vlcplayer.service.TickListener;
import com.brametix.vlcplayer.service.TickService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.player.base.Marquee;
import uk.co.caprica.vlcj.player.base.MarqueePosition;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.fullscreen.windows.Win32SWTFullScreenStrategy;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

/**
 * Registered with tickService as its TickListener; onTick hands its slider update to the UI thread
 * through sync.asyncExec.
 */
public class PlayerComp extends Composite implements TickListener {
	private static final Logger logger = LoggerFactory.getLogger(PlayerComp.class);
	
	@Inject
	private IEventBroker eventBroker;

	@Inject
	private UISynchronize sync;

	/**
	 * Supplies the vlcj factory, the playlist, the current file and the embedded player, which the
	 * constructor caches in mediaPlayer.
	 */
	private IMainPlayer mainPlayer;

	private EmbeddedMediaPlayer mediaPlayer;

	private Composite videoSurfaceComposite;

	/**
	 * The whole control bar; the auto-hide thread hides it and excludes it from the grid layout,
	 * and mouse movement brings it back.
	 */
	private Composite controlComp;

	private NebulaSliderCustom playSlider;
	private NebulaSliderCustom volumeSlider;
	
	private CLabel lengthLabel;
	private CLabel timeLabel;

	private CoolButton playOrPauseBtn;
	private CLabel playSeqLabel;
	CoolButton volumeBtn;
	
	public static long SKIP_TIME = 5000l;
	
	/**
	 * Static, so every PlayerComp shares one mute flag and one volume; volume stays within 0 to
	 * 200, the range of volumeSlider and of the arrow-key clamp.
	 */
	public static boolean mute = false;
	public static int volume = 100;

	float position = 0.0f;

	/**
	 * Skip steps in seconds, multiplied by 1000 before skipTime; createGui and
	 * playerConfChangeEvent overwrite these defaults from preferences.
	 */
	int arrowLeftRight = 5;// 5 seconds 정도가 적당하다.
	int ctrlArrowLeftRight = 30;// 30 seconds 정도가 적당하다.
	
	TickService tickService = new TickService();

	/**
	 * Monitor the auto-hide thread waits on; the mouse-move listener and the controlComp dispose
	 * listener notify it to wake the thread.
	 */
	private Object hideThreadWait = new Object();
	private Thread hideThread;
	/**
	 * Set by the display-wide MouseEnter filter and read by the auto-hide thread, which waits
	 * instead of hiding while it is true.
	 */
	private boolean overControls;
	private boolean isPaused;
	private long lastMoveTime;
	private Display display;
	private Shell shell;

	/**
	 * True while controlComp is hidden and excluded from layout; the mouse-move listener checks it
	 * to decide whether to show the bar again.
	 */
	private boolean isHideControlComp = false;

	/**
	 * Only captures the display, shell and players; widgets are built later in createGui, after
	 * the container has injected eventBroker and sync.
	 */
	public PlayerComp(IMainPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);

		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		this.mainPlayer = mainPlayer;
		this.mediaPlayer = mainPlayer.getMediaPlayer();
		
	}

	@PostConstruct
	public void createGui() {
		
		// Read before createControlComp because the volume slider's start value and the mute
		// button's start selection depend on these fields.
		mute = AMPropService.getInstance().isMainViewMute();
		volume = AMPropService.getInstance().getMainViewVolume();
		
		arrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
		ctrlArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);

		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(this);

		// SWT.EMBEDDED gives a native child window that the vlcj CompositeVideoSurface draws video
		// into.
		videoSurfaceComposite = new Composite(this, SWT.EMBEDDED);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0, 0, 0));


		// Binds the surface and registers the player listeners; those listeners reach the control
		// widgets only from later callbacks, so building the controls afterwards still works.
		createMediaPlayer();
		tickService.start(this);

		createControlComp();

		videoSurfaceComposite.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Taking focus on click is what routes later key presses to the key listener below.
			public void mouseDown(MouseEvent e) {
				videoSurfaceComposite.setFocus();
			}

			public void mouseDoubleClick(MouseEvent e) {
				

				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", ToggleExpandEvent.INSTANCE);
			}
		});

		// Each move restarts the two-second inactivity timer, shows the bar again if it was
		// hidden, and wakes the hide thread so it measures the timer afresh.
		Listener move_listener = new Listener() {
			public void handleEvent(Event evt) {
				overControls = false;
				// keep last mouse move time
				lastMoveTime = System.currentTimeMillis();

				if (isHideControlComp) {
					synchronized (PlayerComp.this) {
						controlComp.setVisible(true);
						isHideControlComp = false;

						((GridData) controlComp.getLayoutData()).exclude = false;
						PlayerComp.this.layout();
					}
				}

				synchronized (hideThreadWait) {
					hideThreadWait.notify();
				}
			}
		};

		// catch mouse move over the video surface
		videoSurfaceComposite.addListener(SWT.MouseMove, move_listener);
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Divides by three and rounds up: a count of 3 gives 1 and skips back, -3 gives -1
				// and skips forward, and -1 gives ceil(-0.33) = 0, which also takes the forward
				// branch.
				int wheelCount = event.count;
				wheelCount = (int) Math.ceil(wheelCount / 3f);

				if (wheelCount > 0) {
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
				} else
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
			}
		});


		videoSurfaceComposite.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int k = e.keyCode;
				
				// With Ctrl held only the left and right arrows act, using the longer step; other
				// keys fall outside this else-if chain.
				if ((e.stateMask & SWT.CTRL) != 0) {
					if (k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(ctrlArrowLeftRight * 1000));
					} else if (k == SWT.ARROW_RIGHT)
						mediaPlayer.controls().skipTime(ctrlArrowLeftRight * 1000);
				} else if (k == SWT.ARROW_UP) {
					// Up and down change volume by 5, clamped to 0..200; setVolume also unmutes.
					int newVol = volume + 5;
					if (newVol > 200) {
						newVol = 200;
					}

					setVolume(newVol);
				} else if (k == SWT.ARROW_DOWN) {
					int newVol = volume - 5;
					if (newVol < 0) {
						newVol = 0;
					}

					setVolume(newVol);
				} else if (k == SWT.ARROW_LEFT) {
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
				} else if (k == SWT.ARROW_RIGHT) {
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
				} else if (k == SWT.PAGE_UP) {
					prevPlay();
				} else if (k == SWT.PAGE_DOWN) {
					nextPlay();
				} else if (k == SWT.SPACE) {
					mediaPlayer.controls().pause();
				} else if (k == SWT.ESC) {
					eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerCloseEvent.INSTANCE);
				} else if (k == SWT.CR || k == SWT.KEYPAD_CR) {
					eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", ToggleExpandEvent.INSTANCE);
				} else if(k == SWT.DEL) {
					
					// Uses send, not post, so subscribers run before this handler returns; the
					// data passed is the KeyAdapter instance itself.
					eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
				}
				
				
			}
		});
		
		videoSurfaceComposite.setMenu(getContextMenu());

		// Posting the current file fires currentPlayerItemChanged in this class, which starts
		// playback through play.
		MovieFileEntity currentMovieFile = mainPlayer.getCurrentFile();
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", currentMovieFile);

		videoSurfaceComposite.setFocus();

		// set up auto-hide for controls
		this.lastMoveTime = System.currentTimeMillis();

		// Loop: while the pointer is over the bar or isPaused is set, wait for a notify; otherwise
		// sleep the rest of two seconds since the last move (last move 500 ms ago gives a 1500 ms
		// sleep) and recheck. Once the idle time reaches 2000 ms, hide the bar and wait for a
		// notify.
		this.hideThread = new Thread("auto hide controls") {
			
			/** 불필요하게 쓰레드가 돌기때문에 C/P가 과다하게 치솟을수있다. 이 작업을 막기위해 비동기 상태 확인.*/
			private boolean destroyed;
			public void run() {

				try {
					// Widgets may only be touched on the UI thread, so the dispose listener is
					// added through asyncExec; if the bar is already gone it marks destroyed at
					// once.
					display.asyncExec(new Runnable() {

						@Override
						public void run() {
							if(controlComp.isDisposed()) {
								synchronized (hideThreadWait) {// lock on
									destroyed = true;
									hideThreadWait.notifyAll();
								}
								
								return;
							}
							
							controlComp.addDisposeListener(new DisposeListener() {

								@Override
								public void widgetDisposed(DisposeEvent arg0) {
									synchronized (hideThreadWait) {// lock on
										destroyed = true;
										hideThreadWait.notifyAll();
									}

								}
							});
						}
					});
					
					
					// The isDisposed check exits the loop once the bar is gone, whether or not
					// destroyed has been set yet.
					while(true) {
						if(controlComp.isDisposed()) {
							return;
						}
						
						// if the mouse cursor is over the controls or we're stopped then just
						// wait to be notified
						if (overControls || isPaused) {
							synchronized (hideThreadWait) {// lock on
								if(destroyed) {
									return;
								}
								
								hideThreadWait.wait();
							}
						} else {

							// see how long we've been inactive
							long currentTime = System.currentTimeMillis();
							long delta = currentTime - lastMoveTime;
							long waitFor = 2000 - delta;
							try {
								if(waitFor > 0) {
									// haven't been inactive for long enough, wait until we
									// have
									Thread.sleep(waitFor);
									
								} else {

									// been inactive for a few seconds, hide the control panel
									if (!isHideControlComp) {
										// The hide is handed to the UI thread with asyncExec;
										// isHideControlComp is set there, so the next pass sees it
										// only after that runnable runs.
										synchronized (PlayerComp.this) {// lock on
											display.asyncExec(new Runnable() {
												@Override
												public void run() {
													// A shell closed between posting and running leaves
													// nothing to hide.
													if (shell != null && !shell.isDisposed()) {
														controlComp.setVisible(false);
														isHideControlComp = true;

														((GridData) controlComp.getLayoutData()).exclude = true;
														controlComp.getParent().layout(true);
													}
												}
											});
										}
									}

									// Checking destroyed under the lock before waiting keeps the
									// thread from waiting forever after controlComp is disposed.
									synchronized (hideThreadWait) {// lock on
										if(destroyed) {
											return;
										}
										
										hideThreadWait.wait();
									}
								} 
							}
							   catch (Exception e) {
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		// A daemon thread does not hold the JVM open when the application exits.
		hideThread.setDaemon(true);
		hideThread.start();
	}

	/**
	 * Builds the video surface's popup menu; the settings item saves the dialog values and posts
	 * PlayerConfChange, which playerConfChangeEvent handles to reload the skip steps.
	 */
	private Menu getContextMenu() {
		Menu popupMenu = new Menu(videoSurfaceComposite);
		
		MenuItem addActorItem = new MenuItem(popupMenu, SWT.NONE);
		addActorItem.setText("배우추가");
		addActorItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageDialog.openInformation(getShell(), "준비", "준비중..");
			}
		});
		
		MenuItem confItem = new MenuItem(popupMenu, SWT.NONE);
		confItem.setText("설정");
		confItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferenceWindow prefWin = PlayerPreferenceHelper.createPlayerPrefWindow(shell);
				
				if (prefWin.open()) {
					PlayerPreferenceHelper.savePlayerConf(prefWin.getValues());
					
					eventBroker.post("TOPIC_BRAMETIX/Player/PlayerConfChange", "");
				}	
			}
		});
		
		return popupMenu;
	}


	public Composite getVideoSurfaceComposite() {
		return videoSurfaceComposite;
	}
	

	/**
	 * Deferred with asyncExec and guarded, because the part can receive focus before createGui has
	 * built the surface or after it is disposed.
	 */
	@Focus
	public void focus() {
		sync.asyncExec(() -> {

			if (videoSurfaceComposite != null && !videoSurfaceComposite.isDisposed()) {
				videoSurfaceComposite.setFocus();
			}
		});
	}
	

	/**
	 * videoSurfaceComposite가 새로 생성된 컴포넌트에 mediaPlayer의 Surface를 다시 연결해야 한다.
	 */
	private void createMediaPlayer() {

		// Disposing old children leaves the composite holding only the video surface attached
		// below.
		for(Control control : videoSurfaceComposite.getChildren()) {
			control.dispose();
		}
		
		// Everything below depends on VLC loading; if load returns false, no surface is bound and
		// no player listeners are added, so the mediaPlayerReady mute and volume restore never
		// runs.
		boolean isLoaded = VLCLoader.load();
		if (isLoaded) {
			CompositeVideoSurface videoSurface = mainPlayer.getPlayerFactory().swt().newCompositeVideoSurface(videoSurfaceComposite);
			mediaPlayer.videoSurface().set(videoSurface);
			mediaPlayer.fullScreen().strategy(new Win32SWTFullScreenStrategy(videoSurfaceComposite));
			mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {

				// vlcj raises these events on its own native thread, so every widget update is
				// handed to the UI thread.
				public void playing(MediaPlayer _mediaPlayer) {
					GUIHelper.asyncExec(() -> {
						playOrPauseBtn.setSelection(true);
					});
				}

				public void paused(MediaPlayer mediaPlayer) {
					GUIHelper.asyncExec(() -> {
					});
				}

				public void muted(MediaPlayer mediaPlayer, boolean muted) {
					sync.asyncExec(() -> {
					});
				}

				public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
					sync.asyncExec(() -> {
						lengthLabel.setText(TimeUtils.formatTime(newLength));
					});

				}

				public void timeChanged(MediaPlayer mediaPlayer, long newTime) {

					sync.asyncExec(() -> {
						if (!timeLabel.isDisposed()) {

							timeLabel.setText(TimeUtils.formatTime(newTime));

						}
					});

				}

				// At the end of a file nextPlay posts PlayEvent.NEXT, so playback moves on to the
				// next item.
				public void finished(MediaPlayer mediaPlayer) {

					sync.asyncExec(() -> {
						nextPlay();
					});

				}

				// Restores the saved audio state once the player is ready; when muted it sets mute
				// and volume directly and updates the slider, and otherwise setVolume applies the
				// volume and clears mute.
				@Override
				public void mediaPlayerReady(MediaPlayer mediaPlayer) {
					mediaPlayer.submit(() -> {
						if (mute) {
							mediaPlayer.audio().setMute(mute);
						
							mediaPlayer.audio().setVolume(volume);
							sync.asyncExec(() -> volumeSlider.setValue(volume));
						}
						else {
							
							setVolume(volume);
						}
						
					});
				}

				public void error(MediaPlayer mediaPlayer) {
					sync.asyncExec(() -> {

					});
				}
			});
			

			// mouse/keyboard events on the video surface are handled here, not by the native OS
			mediaPlayer.input().enableMouseInputHandling(false);
			mediaPlayer.input().enableKeyInputHandling(false);
		}
	}


	private void createActionComp(Composite actionComp) {
		actionComp = new Composite(PlayerComp.this, SWT.NONE);
		actionComp.setBackground(DesignHelper.getBackColor());

		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(3).applyTo(actionComp);
		
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(actionComp);
		
		final Chips deleteBtn = new Chips(actionComp, SWT.PUSH);
		deleteBtn.setBackground(DesignHelper.getBackColor());
		deleteBtn.setText("삭제");
		deleteBtn.setEnabled(false);
		deleteBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AMDialog.inform("준비중", "준비중입니다..");

			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}

	/**
	 * The bar has a first row of timeLabel, playSlider and lengthLabel, and a second row spanning
	 * all three columns with the thumbnail chip, the playback buttons and the volume controls.
	 */
	private void createControlComp() {
		controlComp = new Composite(this, SWT.NONE);
		controlComp.setBackground(DesignHelper.getBackColor());

		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(controlComp);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(controlComp);

		timeLabel = new CLabel(controlComp, SWT.NONE);
		timeLabel.setBackground(DesignHelper.getBackColor());
		timeLabel.setForeground(AMColor.getColor(244, 200, 230));

		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(60, -1).grab(false, false).applyTo(timeLabel);
		timeLabel.setText("00:00:00");
		timeLabel.setAlignment(SWT.CENTER);

		controlComp.setLocation(10, 100);

		Color barColor = AMColor.getColor(200, 200, 200);
		Color barSelectionColor = AMColor.getColor(41, 128, 185);
		Color selectorColor = AMColor.getColor(22, 99, 166);

		playSlider = new NebulaSliderCustom(controlComp, SWT.NONE, barColor, barSelectionColor, selectorColor);
		playSlider.setBackground(DesignHelper.getBackColor());
		playSlider.setMinimum(0);
		// The range is 0..10000, so the slider value maps to a position fraction: 2500 gives 0.25,
		// and onTick applies the reverse mapping.
		playSlider.setMaximum(10000);
		playSlider.setValue(0);
		playSlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 25).create());
		playSlider.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int value = playSlider.getValue();
				float movePos = value / 10000f;
				mainPlayer.setPosition(movePos);

				// The time label is re-read from the player after the seek, so it shows the time
				// the player actually reached.
				sync.asyncExec(() -> {
					long time = mediaPlayer.status().time();

					String timeStr = TimeUtils.formatTime(time);
					timeLabel.setText(timeStr);
				});

			}
		});

		lengthLabel = new CLabel(controlComp, SWT.NONE);
		lengthLabel.setBackground(DesignHelper.getBackColor());
		lengthLabel.setForeground(AMColor.getColor(244, 200, 230));

		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(false, false).applyTo(lengthLabel);
		lengthLabel.setText("00:00:00");
		lengthLabel.setAlignment(SWT.CENTER);

		final Composite playerBottomComp = new Composite(controlComp, SWT.NONE);
		playerBottomComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(playerBottomComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).applyTo(playerBottomComp);

		final Composite playerLeftComp = new Composite(playerBottomComp, SWT.NONE);
		playerLeftComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(playerLeftComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, -1).grab(false, false)
				.applyTo(playerLeftComp);

		final Chips snapChip = new Chips(playerLeftComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(snapChip);
		snapChip.setText("썸네일로 지정");
		snapChip.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Saves the current frame as the file's thumbnail, writes it to the database and
				// posts a refresh; nothing happens if no file is loaded or the snapshot returns
				// null.
				MovieFileEntity currentMovieFile = mainPlayer.getCurrentFile();
				if (currentMovieFile != null) {
					try {
						byte[] imgByte = mainPlayer.getSnapshot();
						if (imgByte != null) {
							currentMovieFile.setThumb(imgByte);
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(currentMovieFile);

							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", currentMovieFile);
							

							AMDialog.inform("알림", "해당 화면이 썸네일로 지정되었습니다.");

						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		final Composite playerBtnComp = new Composite(playerBottomComp, SWT.NONE);
		playerBtnComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(playerBtnComp);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
				.grab(true, false).applyTo(playerBtnComp);

		playOrPauseBtn = new CoolButton(playerBtnComp,//
				AMImages.Music_Play_1_G.getImage(),//
				AMImages.Music_Play_1_B.getImage(),//
				AMImages.Music_Play_1_G.getImage(),//
				AMImages.Music_Pause_1_G.getImage(),//
				AMImages.Music_Pause_1_B.getImage(),//
				AMImages.Music_Pause_1_G.getImage());
		playOrPauseBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(playOrPauseBtn);
		playOrPauseBtn.addSelectionListener(new CoolButtonSelectionListener() {

			public void selectionOnRelease(CoolButtonSelectionEvent e) {

				// Chooses pause or play from the player's isPlaying status, not from the button
				// state, then returns focus to the video so keys keep working.
				sync.syncExec((() -> {
					boolean currentSelection = playOrPauseBtn.getSelection();

					playOrPauseBtn.setSelection(currentSelection);
					{
						if (mediaPlayer != null) {

							if (mediaPlayer.status().isPlaying()) {
								mediaPlayer.controls().pause();
							} else {
								mediaPlayer.controls().play();
							}
						}
					}
					videoSurfaceComposite.setFocus();
				}));

			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {

			}
		});

		CoolButton prevBtn = new CoolButton(playerBtnComp, //
				AMImages.Music_Prev_1_G.getImage(), //
				AMImages.Music_Prev_1_B.getImage(), //
				AMImages.Music_Prev_1_G.getImage());
		prevBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(prevBtn);
		prevBtn.addSelectionListener(new CoolButtonSelectionListener() {

			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				prevPlay();

			}

			public void selectionOnPress(CoolButtonSelectionEvent e) {

			}
		});

		CoolButton nextBtn = new CoolButton(playerBtnComp, AMImages.Music_Next_1_G.getImage(),
				AMImages.Music_Next_1_B.getImage(), AMImages.Music_Next_1_G.getImage());
		nextBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(nextBtn);
		nextBtn.addSelectionListener(new CoolButtonSelectionListener() {

			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				nextPlay();
			}

			public void selectionOnPress(CoolButtonSelectionEvent e) {

			}
		});

		// Shows a placeholder until play writes the current index and playlist size.
		playSeqLabel = new CLabel(playerBtnComp, SWT.NONE);
		playSeqLabel.setBackground(DesignHelper.getBackColor());
		playSeqLabel.setForeground(AMColor.getColor(255, 255, 255));
		GridDataFactory.fillDefaults()
				.hint(60, -1)
				.align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(playSeqLabel);
		playSeqLabel.setText("000/000");

		final Composite playerRightComp = new Composite(playerBottomComp, SWT.NONE);
		playerRightComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(playerRightComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, -1).grab(false, false)
				.applyTo(playerRightComp);

		volumeBtn = new CoolButton(playerRightComp, //
				AMImages.Music_Vol_Medium.getImage(), //
				AMImages.Music_Vol_Medium.getImage(), //
				AMImages.Music_Vol_Medium.getImage(), //
				AMImages.Music_Vol_Mute.getImage(), //
				AMImages.Music_Vol_Mute.getImage(), //
				AMImages.Music_Vol_Mute.getImage());
		volumeBtn.setBackground(DesignHelper.getBackColor());
		volumeBtn.addSelectionListener(new CoolButtonSelectionListener() {

			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				sync.asyncExec(() -> {
					volumeBtn.setSelection(volumeBtn.getSelection());
					// The static mute flag follows the button's selection, and preDestroy saves
					// it.
					mute = volumeBtn.getSelection();
					mediaPlayer.audio().setMute(mute);
					
				});
			}

			public void selectionOnPress(CoolButtonSelectionEvent e) {

			}
			
			
		});
		// Starts the button selected when the saved mute flag is set, so the button and the player
		// agree.
		if(!volumeBtn.getSelection()) {
			if(mute) {
				volumeBtn.setSelection(true);
			}
		}

		Color barColor2 = AMColor.getColor(200, 200, 200);
		Color barSelectionColor2 = AMColor.getColor(174, 237, 130);
		Color selectorColor2 = AMColor.getColor(93, 153, 51);

		volumeSlider = new NebulaSliderCustom(playerRightComp, SWT.NONE, barColor2, barSelectionColor2,
				selectorColor2);
		volumeSlider.setMinimum(0);
		volumeSlider.setMaximum(200);
		volumeSlider.setValue(volume);
		volumeSlider.setBackground(DesignHelper.getBackColor());
		// Moving the volume slider always unmutes, clears the mute button and stores the new value
		// in the static volume.
		volumeSlider.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int moveVol = volumeSlider.getValue();
				if (mediaPlayer != null) {
					
					if(mute) {
						
						mediaPlayer.audio().setMute(false);
						mute = false;
					}
					
					
					
					mediaPlayer.audio().setVolume(moveVol);
					volume = moveVol;
					
					sync.asyncExec(() -> {
						if(volumeBtn.getSelection()) {
							
							volumeBtn.setSelection(false);
						}
					});

				}
			}
		});
		volumeSlider.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).hint(110, 25).create());

		// track whether the mouse is over the control panel
		final Listener enterFilter = new Listener() {
			public void handleEvent(Event e) {
				if(isChildOrSelf(e.widget, controlComp)) {
					overControls = true;
				} else
					overControls = false;
			}
		};
		this.display.addFilter(SWT.MouseEnter, enterFilter);
		// The filter is registered on the Display, so it is removed when the bar is disposed.
		controlComp.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				display.removeFilter(SWT.MouseEnter, enterFilter);
			}
		});
	
	}
	
	/**
	 * Walks down from parent through nested composites and returns true if child is parent or
	 * anything beneath it; a disposed widget on either side gives false.
	 */
	private static boolean isChildOrSelf(Widget child, Composite parent) {

		if (child.isDisposed() || parent.isDisposed()) {
			return false;
		}

		if (child == parent) {
			return true;
		}

		for (Control c : parent.getChildren()) {
			if (c instanceof Composite) {
				boolean result = isChildOrSelf(child, (Composite) c);
				if (result) {
					return true;
				}
			} else if (c == child) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only posts the request, and a subscriber on the MainviewPlayer topic does the switch;
	 * refocusing keeps key handling on the video.
	 */
	private void prevPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
		videoSurfaceComposite.setFocus();
	}

	private void nextPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
		videoSurfaceComposite.setFocus();
	}

	/**
	 * Stores the file on mainPlayer before play so the playlist index it reports matches the file
	 * being played.
	 */
	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") MovieFileEntity currentMovieFile) {
		mainPlayer.setCurrentFile(currentMovieFile);
		
		play(currentMovieFile);
	}

	/**
	 * Handles the TimelineEntity payloads on the shared MainviewPlayer topic, which the other
	 * handlers here also post PlayEvent and ToggleExpandEvent to.
	 */
	@Inject
	@Optional
	public void timelineItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") TimelineEntity thumbEntity) {
		

		if (mediaPlayer != null) {
			// Jumps to the entry's time in milliseconds and updates the time label at once instead
			// of waiting for the next timeChanged event.
			long thumbTime = thumbEntity.getThumbTimeForPlay();

			mediaPlayer.controls().setTime(thumbTime);

			sync.asyncExec(() -> {

				String timeStr = TimeUtils.formatTime(thumbTime);
				timeLabel.setText(timeStr);
				float pos = mediaPlayer.status().position();
				pos *= 1000;

			});
		}
	}
	
	
	@Inject
	@Optional
	public void preDeleteEvent(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") String msg) {
		// 삭제등과 같은 이벤트의 위험성이 있을때에는 동작되고 있던 동영상을 멈추게 한다.
		// 이 코드는 필수 먼저 동영상이 멈춰지고 Item이 삭제되어야 정상동작
		if(mediaPlayer != null) {
			// Stops playback so the file is no longer being played when the modification goes
			// ahead.
			mediaPlayer.controls().stop();
		}
	}
	
	@Inject
	@Optional
	public void playerConfChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/PlayerConfChange") String msg) {
		arrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
		ctrlArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);
	}

	/**
	 * Returns if the surface is gone; a null file or a missing player does nothing.
	 */
	private void play(MovieFileEntity movieFile) {
		if (videoSurfaceComposite == null || videoSurfaceComposite.isDisposed()) {
			return;
		}
		
		if (mediaPlayer != null && movieFile != null) {
			// Stops the current media before preparing the next one.
			mediaPlayer.controls().stop();

			String mqrquee = "";
			// MediaType.Adult shows the part number and other types show the title, both falling
			// back to the file name; a release date adds " (date)", so title X gives "X (date)".
			if(mainPlayer.getMediaType() == MediaType.Adult) {
				if(Utils.isNotEmpty(movieFile.getPartNo())) {
					mqrquee = movieFile.getPartNo();
				} else {
					mqrquee = movieFile.getFileName();
				}
				if(Utils.isNotEmpty(movieFile.getReleasedDate())) {
					mqrquee += " (" + movieFile.getReleasedDate() + ")";
				}
			} else {
				if(Utils.isNotEmpty(movieFile.getTitle())) {
					mqrquee = movieFile.getTitle();
				} else {
					mqrquee = movieFile.getFileName();
				}
				if(Utils.isNotEmpty(movieFile.getReleasedDate())) {
					mqrquee += " (" + movieFile.getReleasedDate() + ")";
				}
			}
			
			if(Utils.isNotEmpty(mqrquee)) {
				Marquee marquee = Marquee.marquee()
						 .text(mqrquee)
						 .size(40)
						 .colour(java.awt.Color.WHITE)
						 .position(MarqueePosition.TOP)
						 .opacity(0.6f)
						 .enable();
				
				// The overlay text is drawn at the top at 60% opacity and is removed after 5000
				// ms.
				mediaPlayer.marquee().setTimeout(5000);
				mediaPlayer.marquee().set(marquee);
				mediaPlayer.marquee().enable(true);
			} else {
				mediaPlayer.marquee().enable(false);
			}
			
			String mrl = movieFile.getFilePath();
			mediaPlayer.media().prepare(mrl);
			mediaPlayer.controls().play();

			// PlayItemSeq update
			if (mainPlayer.getAllPlayList() != null) {

				// The index is zero-based, so index 0 in a 12-item list shows "1/12".
				String playItemSeqMsg = String.format("%d/%d", mainPlayer.getCurrentIndex() + 1,
						mainPlayer.getAllPlayList().size());
				playSeqLabel.setText(playItemSeqMsg);
			}
			
			videoSurfaceComposite.setFocus();
		}
		
	}

	@PreDestroy
	public void preDestroy() {
		// Stops the tick source first, then saves the shared mute and volume for the next session.
		tickService.stop();
		
		AMPropService.getInstance().setMainViewMuteAndVolume(mute, volume);
		logger.debug("PlayerComp preDestroy");
	}

	public void layoutProperties() {
		

		PlayerComp.this.getParent().layout();
	}

	/**
	 * Runs on the UI thread: it unmutes, applies the volume to the player and the slider, clears
	 * the mute button and stores the value; callers pass values from 0 to 200.
	 */
	public void setVolume(int _volume) {
		sync.asyncExec(() -> {

			if (mediaPlayer != null) {
				
				mute = false;
				
				if(mediaPlayer.audio().isMute()) {
					mediaPlayer.audio().setMute(mute);
				}
				
				
				mediaPlayer.audio().setVolume(_volume);
				volumeSlider.setValue(_volume);
			}

			if (volumeBtn.getSelection()) {

				volumeBtn.setSelection(!volumeBtn.getSelection());
			}
			volume = _volume;
		});
	}

	@Override
	public void onTick() {
		// Runs only while playing; the position fraction is scaled by 10000, so 0.4321 gives 4321,
		// and any value outside 0..10000 is logged instead of applied.
		if (mediaPlayer != null && mediaPlayer.status().isPlaying()) {
			float posPercent = mainPlayer.getPosition();
			sync.asyncExec(() -> {
				int sliderVal = (int) (posPercent * 10000);

				if (sliderVal >= 0 && sliderVal <= 10000) {
					if (!playSlider.isDisposed()) {

						playSlider.setValue(sliderVal);
					}

				} else {
					logger.error("play slider value error : " + sliderVal);
				}
			});

		}
	}
}
