/*
 * Embeds a VLC media player in an SWT composite and surrounds it with a play bar, keyboard and
 * mouse controls, and a context menu. Playback starts when a movie file arrives on the
 * PLAY_MOVIE_FILE_CHANGED topic. play then prepares the file's path, vlcj events fill the time
 * labels, track menus and title marquee, and a TickService calls onTick to move the position
 * slider. User actions become either direct calls on the EmbeddedMediaPlayer or posts to the event
 * broker, so prev, next, close and layout toggles are handled by whoever listens on the
 * MainviewPlayer topic. A daemon thread hides the play bar two seconds after the last mouse move,
 * sharing lastMoveTime, overControls and a wait monitor with the UI listeners.
 */
package com.brametix.vlcplayer.composite;

import com.brametix.core.util.TimeUtils;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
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
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.coolbutton.CoolButton;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionEvent;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionListener;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.events.PlayEvent;
import com.brametix.vlcplayer.events.PlayerCloseEvent;
import com.brametix.vlcplayer.events.PlayerToggleEvent;
import com.brametix.vlcplayer.helper.DesignHelper;
import com.brametix.vlcplayer.helper.MarqueeType;
import com.brametix.vlcplayer.helper.PlayerPreferenceHelper;
import com.brametix.vlcplayer.helper.TickListener;
import com.brametix.vlcplayer.helper.TickService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.media.Media;
import uk.co.caprica.vlcj.media.MediaEventAdapter;
import uk.co.caprica.vlcj.media.MediaParsedStatus;
import uk.co.caprica.vlcj.player.base.Marquee;
import uk.co.caprica.vlcj.player.base.MarqueePosition;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.base.TrackDescription;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.fullscreen.windows.Win32SWTFullScreenStrategy;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

public class PlayerViewComp extends Composite implements IPlayerView, TickListener {
	private static final Logger logger = LoggerFactory.getLogger(PlayerViewComp.class);
	/**
	 * The colour of the skip and volume marquees drawn by setMarquee. It is AWT, not SWT, because
	 * the vlcj Marquee builder takes a java.awt.Color.
	 */
	private static Color MARQUEE_COLOR = new Color(99, 99, 255);
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private UISynchronize sync;

	private SwtMediaPlayerFactory factory;
	private EmbeddedMediaPlayer mediaPlayer;

	private IAMRCPPlayer mainPlayer;
	private Composite videoSurfaceComposite;
	private Composite controlComp;
	private NebulaSliderCustom playSlider;
	private NebulaSliderCustom volumeSlider;
	private CLabel lengthLabel;
	private CLabel timeLabel;
	private CoolButton playOrPauseBtn;
	private CLabel playSeqLabel;
	
	CoolButton volumeBtn;

	public static long SKIP_TIME = 5 * 1000;
	/**
	 * Static, so every instance shares one mute flag and one volume, on a 0..200 scale that
	 * matches volumeSlider's range. createGui seeds both values from preferences, and preDestroy
	 * writes them back.
	 */
	public static boolean mute = false;
	public static int volume = 100;
	float position = 0;
	/**
	 * Seek steps in seconds for a plain arrow key or a wheel step, and for a Ctrl+arrow key. They
	 * are multiplied by 1000 before skipTime, and loadConf overwrites both from preferences.
	 */
	int arrowLeftRight = 5;
	int ctrlArrowLeftRight = 30;

	/**
	 * Started with this as listener in createGui and stopped in preDestroy. Each tick calls onTick
	 * to sync the position slider.
	 */
	TickService tickService = new TickService();
	// auto hide play bar
	private Object hideThreadWait = new Object(); // monitor used to wake up the hide thread
	private Thread hideThread;
	/**
	 * overControls is set by the display-wide MouseMove filter when the pointer is over the play
	 * bar. The hide thread reads it and lastMoveTime to decide whether to sleep, wait or hide.
	 */
	private boolean overControls;
	private boolean isPaused;
	private long lastMoveTime;
	private Display display;
	private Shell shell;
	
	/**
	 * True while the play bar is hidden, that is, invisible and excluded from the grid layout. The
	 * hide thread sets it, and the video surface mouse listener clears it.
	 */
	private AtomicBoolean isHideControlComp = new AtomicBoolean(false);
	boolean isAutoHidePlayBar = true;

	CoolButton speakChip;
	CoolButton subtitleChip;

	private Menu subtitleMenu;
	private Menu speakMenu;

	/**
	 * titleMarqueeTxt is built by initTitleTxt before each play, and shown once parsing is done.
	 * width is the video width from the last parse, 1920 until then, and picks the marquee font
	 * size. timelineTime is a pending seek target for mediaPlayerReady, with -1 meaning none.
	 */
	String titleMarqueeTxt = "";
	int width = 1920;
	long timelineTime = -1;

	/**
	 * Only stores references here. The widgets and the media player are built later in createGui.
	 */
	public PlayerViewComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		this.mainPlayer = mainPlayer;
	}

	/**
	 * Rereads the auto-hide flag and both seek steps. It is called at start-up and again on each
	 * PlayerConfChange event, so edits saved in the preferences window take effect without
	 * rebuilding the view.
	 */
	public void loadConf() {
		this.isAutoHidePlayBar = AMPropService.getInstance().getBoolean(PropType.Player_Bar_AutoHide);
		this.arrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
		this.ctrlArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);
	}

	@PostConstruct
	public void createGui() {
		// Configuration and the static mute and volume values must be set before
		// createControlComp, which sets the volume slider and the mute button from them.
		this.loadConf();

		PlayerViewComp.mute = AMPropService.getInstance().isMainViewMute();
		PlayerViewComp.volume = AMPropService.getInstance().getMainViewVolume();
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(PlayerViewComp.this);

		videoSurfaceComposite = new Composite(this, SWT.EMBEDDED);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0,0,0));
		
		// The media player is created before the control bar. The play bar's listeners and the
		// vlcj event callbacks both refer to mediaPlayer and to widgets built in
		// createControlComp.
		createMediaPlayer();
		tickService.start(this);
		
		createControlComp();

		// Shared listener for the video surface. Any mouse activity restores a hidden play bar and
		// wakes the hide thread so it restarts its 2-second countdown. A double click toggles the
		// sidebar. Outside full screen, dragging moves the whole shell.
		Listener mouse_listener = new Listener() {
			Point origin;

			public void handleEvent(Event evt) {
				overControls = false;
				lastMoveTime = System.currentTimeMillis();
				// Undoes the hide thread's work. exclude must be reset along with visibility, or
				// the grid layout would keep giving the bar no space.
				if (isHideControlComp.get()){
					synchronized(PlayerViewComp.this) {
						controlComp.setVisible(true);
						PlayerViewComp.this.isHideControlComp.set(false);
						((GridData)controlComp.getLayoutData()).exclude = false;
						layout();
					}
				}
				// notify wakes the hide thread if it is blocked in wait. It then recomputes the
				// delay from the lastMoveTime just written.
				synchronized(hideThreadWait) {
					hideThreadWait.notify();
				}
				
				switch (evt.type) {
				case SWT.MouseDoubleClick: {
					eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.Sidebar);
					break;
				}
				default:
				}

				if (shell.getFullScreen() == false) {
					switch (evt.type) {
					case SWT.MouseDown:
						videoSurfaceComposite.setFocus();
						// origin is the grab point inside the video surface. On each later move,
						// the shell is placed so that this point stays under the pointer, until
						// MouseUp clears it.
						origin = new Point(evt.x, evt.y);
						break;
					case SWT.MouseUp:
						origin = null;
						break;
					case SWT.MouseMove:
						if (origin != null) {
							final Point p = shell.getDisplay().map(shell, null, evt.x, evt.y);
							shell.setLocation(p.x - origin.x, p.y - origin.y);
						}
						break;
					}
				}
			}
		};
		videoSurfaceComposite.addListener(SWT.MouseDown, mouse_listener);
		videoSurfaceComposite.addListener(SWT.MouseUp, mouse_listener);
		videoSurfaceComposite.addListener(SWT.MouseMove, mouse_listener);

		videoSurfaceComposite.addListener(SWT.MouseDoubleClick, mouse_listener);

		// Each wheel event seeks by arrowLeftRight seconds, whatever the number of notches. Only
		// the sign of ceil(count/3) picks the direction. A count of 3 gives 1 and skips back, -3
		// gives -1 and skips forward, and 0 also takes the forward branch.
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event event) {
				int wheelCount = event.count;
				wheelCount = (int) Math.ceil(wheelCount / 3f);
				int marqueeValue = -1;
				if (wheelCount > 0) {
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
					marqueeValue = (-arrowLeftRight);
				} else {
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
					marqueeValue = arrowLeftRight;
				}
				setMarquee(MarqueeType.SkipTime, marqueeValue, MarqueePosition.TOP_LEFT);
			}
		});

		// Keyboard shortcuts for the video surface. VLC's own key handling is turned off in
		// createMediaPlayer, so these are the only key bindings. marqueeValue stays -1 for keys
		// that need no on-screen feedback, such as Space, Esc or Page Up, so no marquee is drawn
		// for them.
		videoSurfaceComposite.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int k = e.keyCode;
				int marqueeValue = -1;
				MarqueeType marqueeType = MarqueeType.SkipTime;
				
				// With Ctrl held, only left and right arrows act, seeking by ctrlArrowLeftRight
				// seconds. Any other Ctrl key does nothing.
				if ((e.stateMask & SWT.CTRL) != 0) {
					if (k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(ctrlArrowLeftRight * 1000));
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = (-ctrlArrowLeftRight);
					} else if (k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime(ctrlArrowLeftRight * 1000);
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = (ctrlArrowLeftRight);
					}
				} else {
					if (k == SWT.ARROW_UP) {
						// Volume moves in steps of 5 and is clamped to 0..200. For example, 198 +
						// 5 = 203 becomes 200. A value of 0 is still shown, because only -1 means
						// no marquee.
						int newVol = volume + 5;
						if (newVol > 200) {
							newVol = 200;
						}
						setVolume(newVol);
						marqueeType = MarqueeType.Volume;
						marqueeValue = newVol;
					} else if (k == SWT.ARROW_DOWN) {
						int newVol = volume - 5;
						if (newVol < 0) {
							newVol = 0;
						}
						setVolume(newVol);
						marqueeType = MarqueeType.Volume;
						marqueeValue = newVol;
					} else if (k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = (-arrowLeftRight);
					} else if (k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = (arrowLeftRight);
					} else if (k == SWT.PAGE_UP) {
						prevPlay();
					} else if (k == SWT.PAGE_DOWN) {
						nextPlay();
					} else if (k == SWT.SPACE) {
						mediaPlayer.controls().pause();
					} else if (k == SWT.ESC) {
						eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerCloseEvent.INSTANCE);
					} else if (k == SWT.CR || k == SWT.KEYPAD_CR) {
						eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.All);
					} else if (k == SWT.DEL) {
						// The delete request uses send, which is synchronous, and not post. The
						// KeyAdapter itself is passed as the event data.
						eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
					}
				}
				if (marqueeValue != -1) {
					setMarquee(marqueeType, marqueeValue, MarqueePosition.TOP_LEFT);
				}
			}
		});

		// Built once here. The menu holds the full-screen and sidebar toggles and the preferences
		// dialog.
		videoSurfaceComposite.setMenu(getContextMenu());

		// Posting the current file makes currentPlayerItemChanged on this same view start
		// playback, so opening the view plays whatever mainPlayer already has selected.
		MovieFileEntity currentMovieFile = mainPlayer.getCurrentFile();
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", currentMovieFile);
		
		videoSurfaceComposite.setFocus();
		
		lastMoveTime = System.currentTimeMillis();

		// Auto-hide loop: it hides the play bar two seconds after the last mouse move. It blocks
		// on hideThreadWait while the pointer is over the controls, while paused, or after hiding.
		// It ends once controlComp is disposed.
		hideThread = new Thread("auto hide controls") {
			private boolean destroyed;

			public void run() {
				try {
					// The dispose listener must be added on the UI thread. It sets destroyed and
					// wakes the loop, so a thread blocked in wait can exit when the bar goes away.
					display.asyncExec(new Runnable() {
						public void run() {
							if (controlComp.isDisposed()) {
								synchronized(hideThreadWait) {
									destroyed = true;
									hideThreadWait.notifyAll();
								}
							} else {
								controlComp.addDisposeListener(new DisposeListener() {
									public void widgetDisposed(DisposeEvent arg0) {
										synchronized(hideThreadWait) {
											destroyed = true;
											hideThreadWait.notifyAll();
										}
									}
								});
							}
						}
					});

					while (!controlComp.isDisposed()) {
						if (overControls || isPaused) {
							synchronized(hideThreadWait) {
								if (destroyed) { break; }
								hideThreadWait.wait();
							}
						} else {
							// The delay is measured from the last mouse move. For example, a move
							// 500 ms ago gives a 1500 ms sleep, after which the loop runs again
							// with fresh values. Once 2000 ms or more have passed, the bar is
							// hidden and the thread waits for the next mouse event.
							long currentTime = System.currentTimeMillis();
							long delta = currentTime - lastMoveTime;
							// hide the controls 2 seconds after the last mouse move
							final long waitFor = 2000L - delta;
							try {
								if (waitFor > 0) {
									Thread.sleep(waitFor);
								} else {
									// Hiding only happens when the bar is still shown and
									// auto-hide is turned on in preferences. If auto-hide is off,
									// the thread still waits here until a mouse event wakes it.
									if (isHideControlComp.get() == false && isAutoHidePlayBar) {
										synchronized(PlayerViewComp.this) {
											display.asyncExec(new Runnable() {
												@Override
												public void run() {
													if(shell==null || shell.isDisposed()) {
														return;
													}
													
													// Both invisible and excluded from the layout, so
													// that after the parent is laid out again, the video
													// surface takes the freed space.
													controlComp.setVisible(false);
													PlayerViewComp.this.isHideControlComp.set(true);
													((GridData)controlComp.getLayoutData()).exclude = true;
													controlComp.getParent().layout(true);
												}
											});
										}
									}
									synchronized(hideThreadWait) {
										if (destroyed) { break; }
										hideThreadWait.wait();
									}
								}
							} catch (Exception e) {
								// don't care
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Marked as a daemon so that this loop, which may be blocked in wait, never keeps the JVM
		// alive at shutdown.
		hideThread.setDaemon(true);
		hideThread.start();
	}

	/**
	 * Draws a short-lived marquee on the video for seeks and volume changes. The font size follows
	 * the last parsed video width: 35 at 1300 px or more, 25 from 1000 to 1299, and 15 below 1000.
	 * A seek shows the signed step and the new playback time. Volume shows value/2 rounded, so the
	 * 0..200 scale reads as 0..100, for example 150 shows 75.
	 */
	private void setMarquee(MarqueeType type, int value, MarqueePosition pos) {
		int fontSize = 35;
		if (width < 1000) {
			fontSize = 15;
		} else if (width < 1300) {
			fontSize = 25;
		}
		String marqueeText = "";
		if (type == MarqueeType.SkipTime) {
			if (value > 0) {
				marqueeText = "+" + value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			} else {
				marqueeText = value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			}
		} else {
			marqueeText = "Volume : " + Math.round(value / 2f);
		}

		Marquee marquee = Marquee.marquee().text(marqueeText).size(fontSize).colour(MARQUEE_COLOR).position(pos)
				.opacity(0.8f).enable();
		// The timeout makes VLC drop the marquee after 2 seconds, so repeated keys simply replace
		// the text.
		mediaPlayer.marquee().setTimeout(2000);
		mediaPlayer.marquee().set(marquee);
	}

	private Menu getContextMenu() {
		Menu popupMenu = new Menu(videoSurfaceComposite);

		MenuItem fullItem = new MenuItem(popupMenu, SWT.NONE);
		fullItem.setImage(AMImages.Resize_Full.getImage());
		fullItem.setText("전체 화면 전환");
		fullItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.All);
			}
		});
		
		MenuItem sideBarItem = new MenuItem(popupMenu, SWT.NONE);
		sideBarItem.setImage(AMImages.SideBar_Show.getImage());
		sideBarItem.setText("사이드바 보이기/숨기기");
		sideBarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.Sidebar);
			}
		});
		
		new MenuItem(popupMenu, SWT.SEPARATOR);

		// Opens the player preferences dialog. Values are saved only when open returns true. The
		// PlayerConfChange post then makes playerConfChangeEvent reload them into this view.
		MenuItem confItem = new MenuItem(popupMenu, SWT.NONE);
		confItem.setImage(AMImages.Config.getImage());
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
	 * Focus is deferred and guarded, since the part may be disposed by the time the async runnable
	 * runs. Keeping focus on the video surface is what makes the key bindings work.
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
	 * Builds the vlcj factory and the embedded player on the video surface composite, and wires
	 * its events to the UI. When VLCLoader.load returns false, nothing is created and factory and
	 * mediaPlayer stay null.
	 */
	private void createMediaPlayer() {
		// Clears any earlier children so the composite video surface is the only content of the
		// composite.
		for (Control control : videoSurfaceComposite.getChildren()) {
			control.dispose();
		}

		boolean isLoaded = VLCLoader.load();
		if (isLoaded) {
			String[] VLC_ARGS = { };
			factory = new SwtMediaPlayerFactory(VLC_ARGS);
			mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();

			final CompositeVideoSurface videoSurface = factory.swt().newCompositeVideoSurface(videoSurfaceComposite);
			mediaPlayer.videoSurface().set(videoSurface);
			mediaPlayer.fullScreen().strategy(new Win32SWTFullScreenStrategy(videoSurfaceComposite));

			mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
				@Override
				public void playing(MediaPlayer _mediaPlayer) {
					// vlcj calls back on its own threads, so every widget update here is pushed to
					// the UI thread.
					GUIHelper.asyncExec(() -> playOrPauseBtn.setSelection(true));
				}
				@Override
				public void paused(MediaPlayer mediaPlayer) {
					GUIHelper.asyncExec(() -> {
					});
				}
				@Override
				public void muted(MediaPlayer mediaPlayer, boolean muted) {
					sync.asyncExec(() -> {
					});
				}
				@Override
				public void lengthChanged(MediaPlayer mediaPlayer, final long newLength) {
					sync.asyncExec(() -> lengthLabel.setText(TimeUtils.formatTime(newLength)));
				}

				@Override
				public void timeChanged(MediaPlayer mediaPlayer, final long newTime) {
					sync.asyncExec(() -> {
						if (!timeLabel.isDisposed()) {
							timeLabel.setText(TimeUtils.formatTime(newTime));
						}
					});
				}

				@Override
				public void finished(MediaPlayer mediaPlayer) {
					sync.asyncExec(() -> {
						nextPlay();
					});
				}

				// This runs on vlcj's thread through submit, so player calls are not made from
				// inside the callback. It restores the shared mute and volume state. When not
				// muted, setVolume also clears any VLC-side mute and resets the mute button. A
				// pending timelineTime from timelineItemChanged is then applied once and reset to
				// -1.
				@Override
				public void mediaPlayerReady(MediaPlayer mediaPlayer) {
					mediaPlayer.submit(() -> {
						if (mute == true) { mediaPlayer.audio().setMute(mute); mediaPlayer.audio().setVolume(volume);
							sync.asyncExec(() -> volumeSlider.setValue(volume));
						} else {
							setVolume(volume);
						}

						if (timelineTime > 0) {
							mediaPlayer.controls().setTime(timelineTime);
							timelineTime = -1;
						}
					});
				}

				@Override
				public void error(MediaPlayer mediaPlayer) {
					sync.asyncExec(() -> {
					});
				}
			});

			// Track lists and video size are only reliable after parsing, so the stream menus,
			// width and title marquee are all set up when parsing reaches DONE.
			mediaPlayer.events().addMediaEventListener(new MediaEventAdapter() {
				@Override
				public void mediaParsedChanged(Media media, final MediaParsedStatus newStatus) {
					if (newStatus == MediaParsedStatus.DONE) {
						List<TrackDescription> audioList = mediaPlayer.audio().trackDescriptions();
						List<TrackDescription> subTitleList = mediaPlayer.subpictures().trackDescriptions();
						generateStreamMenu(audioList, subTitleList);

						// The title font follows the same width bands as setMarquee, with its own
						// sizes: 40, 20 from 1000 to 1299 px, and 16 below. For example, a
						// 1280-px-wide video gets 20 here and 25 for skip marquees. A null
						// dimension leaves width at its previous value.
						int fontSize = 40;
						Dimension videoSize = mediaPlayer.video().videoDimension();
						if (videoSize != null) {
							width = (int) videoSize.getWidth();
							if (width < 1000) {
								fontSize = 16;
							} else if (width < 1300) {
								fontSize = 20;
							}
						}
						if (Utils.isNotEmpty(titleMarqueeTxt)) {
							Marquee marquee = Marquee.marquee().text(titleMarqueeTxt).size(fontSize).colour(Color.WHITE)
									.position(MarqueePosition.TOP).opacity(0.6f).enable();
							mediaPlayer.marquee().setTimeout(5000);
							mediaPlayer.marquee().set(marquee);
						}
					}
				}
			});

			// VLC's own mouse and key handling is turned off, so events reach the SWT listeners on
			// videoSurfaceComposite instead.
			mediaPlayer.input().enableMouseInputHandling(false);
			mediaPlayer.input().enableKeyInputHandling(false);
		}
	}

	private void createActionComp(Composite actionComp) {
		actionComp = new Composite(this, SWT.NONE);
		actionComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(3).applyTo(actionComp);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(actionComp);

		Chips deleteBtn = new Chips(actionComp, SWT.PUSH);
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
	 * Builds the play bar. Row one holds the time label, the position slider and the length label.
	 * Row two spans three columns: snapshot and timeline chips on the left, play, prev, next and
	 * the index label in the centre, and subtitle, audio, mute and volume on the right. Its
	 * GridData is later toggled through exclude by the auto-hide logic.
	 */
	private void createControlComp() {
		controlComp = new Composite(this, SWT.NONE);
		controlComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(controlComp);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(controlComp);

		timeLabel = new CLabel(controlComp, SWT.NONE);
		timeLabel.setBackground(DesignHelper.getBackColor());
		timeLabel.setForeground(AMColor.getColor(244, 200, 230));
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(60, SWT.DEFAULT).grab(false, false)
				.applyTo(timeLabel);
		timeLabel.setText("00:00:00");
		timeLabel.setAlignment(SWT.CENTER);
		controlComp.setLocation(10, 100);

		org.eclipse.swt.graphics.Color barColor = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor = AMColor.getColor(41, 128, 185);
		org.eclipse.swt.graphics.Color selectorColor = AMColor.getColor(22, 99, 166);

		// The slider works in hundredths of a percent, 0..10000, so that it maps onto VLC's
		// 0.0..1.0 position. onTick uses the same scale.
		playSlider = new NebulaSliderCustom(controlComp, SWT.NONE, barColor, barSelectionColor, selectorColor);
		playSlider.setBackground(DesignHelper.getBackColor());
		playSlider.setMinimum(0);
		playSlider.setMaximum(10000);
		playSlider.setValue(0);
		playSlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER)
				.hint(SWT.DEFAULT, 25).create());
		playSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int value = playSlider.getValue();
				// For example, a slider value of 2500 seeks to position 0.25. The time label is
				// refreshed asynchronously, after the seek has been queued.
				float movePos = (value / 10000f);
				setPosition(movePos);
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
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, SWT.DEFAULT).grab(false, false)
				.applyTo(lengthLabel);
		lengthLabel.setText("00:00:00");
		lengthLabel.setAlignment(SWT.CENTER);

		Composite playerBottomComp = new Composite(controlComp, SWT.NONE);
		playerBottomComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(playerBottomComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).applyTo(playerBottomComp);

		Composite playerLeftComp = new Composite(playerBottomComp, SWT.NONE);
		playerLeftComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(playerLeftComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).grab(false, false)
				.applyTo(playerLeftComp);

		Chips snapChip = new Chips(playerLeftComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(snapChip);
		snapChip.setImage(AMImages.Thumb_Make_24.getImage());
		snapChip.setToolTipText("썸네일로 지정");
		// Stores a frame of the current video at movie-file thumbnail size as the file's
		// thumbnail, saves it to the database and posts a refresh for that item. Nothing happens
		// without a current file or when the snapshot is null.
		snapChip.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MovieFileEntity currentMovieFile = mainPlayer.getCurrentFile();
				if (currentMovieFile != null) {
					try {
						byte[] imgByte = getSnapshot(ImageUtil.ImageThumbType.MovieFile.getWidth(),
								ImageUtil.ImageThumbType.MovieFile.getHeight());
						if (imgByte != null) {
							currentMovieFile.setThumb(imgByte);
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(currentMovieFile);
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", currentMovieFile);
							AMDialog.notify("알림", "해당 화면이 썸네일로 지정되었습니다.");
						}
					} catch (Exception ex) {
						// don't care
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Chips addTimelineBtn = new Chips(playerLeftComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(addTimelineBtn);
		addTimelineBtn.setImage(AMImages.Timeline_Make_24.getImage());
		addTimelineBtn.setToolTipText("타임라인에 추가");
		// Creates a user timeline entry at the current playback time, with a snapshot at timeline
		// thumbnail size. thumbTime is in whole seconds rounded from milliseconds, so 61,600 ms is
		// stored as 62.
		addTimelineBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MovieFileEntity mFile = mainPlayer.getCurrentFile();
				if(mFile != null) {
					byte[] imgByte = getSnapshot(
							TimelineService.THUMB_TIMELINE_WIDTH,
							TimelineService.THUMB_TIMELINE_HEIGHT);
					if (imgByte != null) {
						long time = mediaPlayer.status().time();
						TimelineEntity tEntity = new TimelineEntity();						
						tEntity.setTimelineType("User");
						tEntity.setMediaId(mFile.getDocId());
						tEntity.setMediaType(mFile.getMediaType());
						tEntity.setThumbImage(imgByte);
						tEntity.setThumbTime(Math.round(time / 1000.0));
						TimelineService.getInstance().updateTimelineIndex(mFile, tEntity);
						eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD", tEntity);
						AMDialog.notify("알림", "타임라인에 추가되었습니다.");
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Composite playerBtnComp = new Composite(playerBottomComp, SWT.NONE);
		playerBtnComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(playerBtnComp);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(playerBtnComp);

		playOrPauseBtn = new CoolButton(playerBtnComp, 
				AMImages.Music_Play_1_G.getImage(), AMImages.Music_Play_1_B.getImage(), AMImages.Music_Play_1_G.getImage(),
                AMImages.Music_Pause_1_G.getImage(), AMImages.Music_Pause_1_B.getImage(), AMImages.Music_Pause_1_G.getImage());
		playOrPauseBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(playOrPauseBtn);
		// The play button toggles by asking the player whether it is playing, not by reading the
		// button state. Its "playing" image is driven by the playing event above. Focus goes back
		// to the video surface afterwards so the keyboard shortcuts keep working.
		playOrPauseBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				sync.syncExec(() -> {
					boolean currentSelection = playOrPauseBtn.getSelection();
					playOrPauseBtn.setSelection(currentSelection);
					if (mediaPlayer != null) {
						if (mediaPlayer.status().isPlaying()) {
							mediaPlayer.controls().pause();
						} else {
							mediaPlayer.controls().play();
						}
					}
					videoSurfaceComposite.setFocus();
				});
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		CoolButton prevBtn = new CoolButton(playerBtnComp, 
				AMImages.Music_Prev_1_G.getImage(), AMImages.Music_Prev_1_B.getImage(), AMImages.Music_Prev_1_G.getImage());
		prevBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(prevBtn);
		prevBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				prevPlay();
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		CoolButton nextBtn = new CoolButton(playerBtnComp, 
				AMImages.Music_Next_1_G.getImage(), AMImages.Music_Next_1_B.getImage(), AMImages.Music_Next_1_G.getImage());
		nextBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(nextBtn);
		nextBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				nextPlay();
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		playSeqLabel = new CLabel(playerBtnComp, SWT.NONE);
		playSeqLabel.setBackground(DesignHelper.getBackColor());
		playSeqLabel.setForeground(AMColor.getColor(255, 255, 255));
		GridDataFactory.fillDefaults().hint(60, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, true)
				.applyTo(playSeqLabel);
		playSeqLabel.setText("000/000");

		Composite playerRightComp = new Composite(playerBottomComp, SWT.NONE);
		playerRightComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(playerRightComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(180, SWT.DEFAULT).grab(false, false)
				.applyTo(playerRightComp);
		
		subtitleChip = new CoolButton(playerRightComp, 
				AMImages.Subtitle_Choice1.getImage(), AMImages.Subtitle_Choice2.getImage(), AMImages.Subtitle_Choice1.getImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(subtitleChip);
		subtitleChip.setBackground(DesignHelper.getBackColor());
		subtitleChip.setToolTipText("자막 선택");
		subtitleMenu = new Menu(shell, SWT.NONE);
		
		// Opens the subtitle menu just below the button, in display coordinates. An empty menu is
		// not shown. Its items come from generateStreamMenu after each parse.
		subtitleChip.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				Rectangle rect = subtitleChip.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = subtitleChip.toDisplay(pt);
				subtitleMenu.setLocation(pt.x, pt.y);
				if (subtitleMenu.getItemCount() > 0) {
					subtitleMenu.setVisible(true);
				}
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		speakChip = new CoolButton(playerRightComp, 
				AMImages.Speak_Choice1.getImage(), AMImages.Speak_Choice2.getImage(), AMImages.Speak_Choice1.getImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(speakChip);
		speakChip.setBackground(DesignHelper.getBackColor());
		speakChip.setToolTipText("오디오 채널 선택");
		speakMenu = new Menu(shell, SWT.NONE);
		
		speakChip.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				Rectangle rect = speakChip.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = speakChip.toDisplay(pt);
				speakMenu.setLocation(pt.x, pt.y);
				if (speakMenu.getItemCount() > 0) {
					speakMenu.setVisible(true);
				}
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		volumeBtn = new CoolButton(playerRightComp,
				AMImages.Music_Vol_Medium.getImage(), AMImages.Music_Vol_Medium.getImage(), AMImages.Music_Vol_Medium.getImage(),
				AMImages.Music_Vol_Mute.getImage(), AMImages.Music_Vol_Mute.getImage(), AMImages.Music_Vol_Mute.getImage());
		volumeBtn.setBackground(DesignHelper.getBackColor());
		// Button selection means muted. Clicking copies the selection into the shared mute flag
		// and onto the player.
		volumeBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				sync.asyncExec(() -> {
					volumeBtn.setSelection(volumeBtn.getSelection());
					PlayerViewComp.mute = volumeBtn.getSelection();
					mediaPlayer.audio().setMute(PlayerViewComp.mute);
				});
			}
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});
		// Makes the button match a mute state restored from preferences before any clicks happen.
		if (volumeBtn.getSelection() == false && PlayerViewComp.mute == true) {
			volumeBtn.setSelection(true);
		}

		org.eclipse.swt.graphics.Color barColor2 = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor2 = AMColor.getColor(174, 237, 130);
		org.eclipse.swt.graphics.Color selectorColor2 = AMColor.getColor(93, 153, 51);

		volumeSlider = new NebulaSliderCustom(playerRightComp, SWT.NONE, barColor2, barSelectionColor2, selectorColor2);
		volumeSlider.setMinimum(0);
		volumeSlider.setMaximum(200);
		volumeSlider.setValue(PlayerViewComp.volume);
		volumeSlider.setBackground(DesignHelper.getBackColor());
		// Dragging the volume slider always unmutes: the player, the shared mute flag and the mute
		// button are all cleared. The new value becomes the shared volume on the 0..200 scale.
		volumeSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int moveVol = volumeSlider.getValue();
				if (mediaPlayer != null) {
					if (PlayerViewComp.mute) {
						mediaPlayer.audio().setMute(false);
						PlayerViewComp.mute = false;
					}
					mediaPlayer.audio().setVolume(moveVol);
					PlayerViewComp.volume = moveVol;
					sync.asyncExec(() -> {
						if (volumeBtn.getSelection()) {
							volumeBtn.setSelection(!volumeBtn.getSelection());
						}
					});
				}
			}
		});
		volumeSlider.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER)
				.hint(110, 25).create());

		// A display-wide filter, so overControls is updated for every mouse move, whether or not
		// the pointer is over this view. It is removed when the play bar is disposed, so it cannot
		// outlive the widgets it checks.
		Listener moveFilter = new Listener() {
            @Override
			public void handleEvent(Event e) {
				if (isChildOrSelf(e.widget, controlComp)) {
					overControls = true;
				} else {
					overControls = false;
				}
			}
		};
		display.addFilter(SWT.MouseMove, moveFilter);
		controlComp.addListener(SWT.Dispose, e -> display.removeFilter(SWT.MouseMove, moveFilter));
	}

	/**
	 * Rebuilds the audio and subtitle radio menus on the UI thread. Old items are disposed first,
	 * and the track that is current at that moment is pre-selected. A chip is shown only when its
	 * list has more than two entries, so a list of two or fewer hides it. Audio entries with id -1
	 * are skipped, while subtitle entries are all listed. Each item stores its track id under "id"
	 * and passes it to setTrack when chosen.
	 */
	private void generateStreamMenu(List<TrackDescription> audioTrackList, List<TrackDescription> subTitleTrackList) {
		sync.asyncExec(() -> {
			int cAudioTrack = mediaPlayer.audio().track();
			int cSubtitleTrack = mediaPlayer.subpictures().track();
			
			// clear previous track menus
			for (MenuItem item : speakMenu.getItems()) {
				item.dispose();
			}

			for (MenuItem item : subtitleMenu.getItems()) {
				item.dispose();
			}

			// audio track menu
			if (audioTrackList.size() > 2) {
				if (speakChip.getVisible() == false) {
					speakChip.setVisible(true);
				}
				for (TrackDescription aTrack : audioTrackList) {
					int id = aTrack.id();
					if (id == -1) {
						continue;
					}
					MenuItem menuItem = new MenuItem(speakMenu, SWT.RADIO);
					menuItem.setText("[Audio] " + aTrack.description());
					menuItem.setData("id", aTrack.id());
					if (id == cAudioTrack) {
						menuItem.setSelection(true);
					}
					menuItem.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							mediaPlayer.audio().setTrack((Integer) menuItem.getData("id"));
						}
					});
				}
			} else {
				speakChip.setVisible(false);
			}

			// subtitle menu
			if (subTitleTrackList.size() > 2) {
				if (subtitleChip.getVisible() == false) {
					subtitleChip.setVisible(true);
				}
				for (TrackDescription sTrack : subTitleTrackList) {
					int id = sTrack.id();
					String desc = sTrack.description();
					MenuItem menuItem = new MenuItem(subtitleMenu, SWT.RADIO);
					menuItem.setText("[자막] " + desc);
					menuItem.setData("id", id);

					if (id == cSubtitleTrack) {
						menuItem.setSelection(true);
					}

					menuItem.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							mediaPlayer.subpictures().setTrack((Integer) menuItem.getData("id"));
						}
					});
				}
			} else {
				subtitleChip.setVisible(false);
			}

		});
	}

	/**
	 * Recursive search of parent's widget tree. Composite children are searched further down, and
	 * other controls are compared directly. Either widget being disposed gives false, which keeps
	 * the MouseMove filter from touching disposed widgets.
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
			} else {
				if (c == child) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * prevPlay and nextPlay do not change the track themselves. They post a PlayEvent for the
	 * MainviewPlayer listener, which is expected to pick the file and publish it back through
	 * PLAY_MOVIE_FILE_CHANGED.
	 */
	private void prevPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
		videoSurfaceComposite.setFocus();
	}

	private void nextPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
		videoSurfaceComposite.setFocus();
	}

	/*
	 * 
	 * Event handlers
	 * 
	 */
	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") MovieFileEntity currentMovieFile) {
	   if (currentMovieFile != null) {
		   mainPlayer.setCurrentFile(currentMovieFile);
			play(currentMovieFile);
		}
	}

	/**
	 * Jumps to a timeline entry's time. If the entry belongs to another file in the play list,
	 * that file becomes current and playback is stopped, so the isPlaying check below starts it.
	 * The pending seek is then applied in mediaPlayerReady. For the current file the seek happens
	 * at once. If the player is still playing afterwards, the pending time is dropped.
	 */
	@Inject
	@Optional
	public void timelineItemChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") TimelineEntity timelineEntity) {
		if (mediaPlayer != null) {
			if (mainPlayer.getCurrentFile() != null) {
				// The time is stored before the file check. It stays set only when playback is
				// started below, so that run's mediaPlayerReady seeks to it and clears it.
				timelineTime = timelineEntity.getThumbTimeForPlay();
				if (!timelineEntity.getMediaId().equals(mainPlayer.getCurrentFile().getDocId())) {
					List<MovieFileEntity> list = mainPlayer.getAllPlayList(); 
					for (MovieFileEntity file : list) {
						if (timelineEntity.getMediaId().equals(file.getDocId())) {
							mainPlayer.setCurrentFile(file);
							mediaPlayer.controls().stop();
							break;
						}
					}
				} else {
					mediaPlayer.controls().setTime(timelineTime);
					final long seekTime = timelineTime;

					sync.asyncExec(() -> {
						String timeStr = TimeUtils.formatTime(seekTime);
						timeLabel.setText(timeStr);

						float pos = mediaPlayer.status().position();
						pos = pos * 1000;
					});
				}
				if (!mediaPlayer.status().isPlaying()){
					play(mainPlayer.getCurrentFile());
				} else {
					timelineTime = -1;
				}
			}
		}
	}

	/**
	 * Stops playback before a file item is modified, so VLC is not holding the file open.
	 */
	@Inject
	@Optional
	public void preDeleteEvent(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") String msg) {
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();
		}
	}

	@Inject
	@Optional
	public void playerConfChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/PlayerConfChange") String msg) {
		this.loadConf();
	}

	/**
	 * Starts a new file: it stops the current media, builds the title text, prepares the file path
	 * as the MRL and plays. The order matters because initTitleTxt must finish before parsing ends
	 * and the title marquee reads it. The index label is 1-based, for example current index 2 in a
	 * 10-item list shows "3/10".
	 */
	private void play(MovieFileEntity movieFile) {
		if (videoSurfaceComposite == null || videoSurfaceComposite.isDisposed()) {
			return;
		}
		
		if (mediaPlayer != null) {
			if (movieFile != null) {
				mediaPlayer.controls().stop();
				String mrl = movieFile.getFilePath();

				initTitleTxt(movieFile);
				mediaPlayer.media().prepare(mrl);
				mediaPlayer.controls().play();
				
				if(mainPlayer.getAllPlayList() != null) {
					String playItemSeqMsg = String.format("%d/%d", mainPlayer.getCurrentIndex() + 1, mainPlayer.getAllPlayList().size());
					playSeqLabel.setText(playItemSeqMsg);
				}
				videoSurfaceComposite.setFocus();
			}
		}
	}

	/**
	 * For the Adult media type, the title is the part number, or the file name if that is empty.
	 * Otherwise it is the title, or the file name. A non-empty release date is appended in
	 * parentheses in both cases.
	 */
	private void initTitleTxt(MovieFileEntity movieFile) {
		titleMarqueeTxt = "";
		if(this.mainPlayer.getMediaType() == MediaType.Adult){
			if (Utils.isNotEmpty(movieFile.getPartNo())) {
				titleMarqueeTxt = movieFile.getPartNo();
			} else {
				titleMarqueeTxt = movieFile.getFileName();
			}
			if (Utils.isNotEmpty(movieFile.getReleasedDate())) {
				titleMarqueeTxt += " (" + movieFile.getReleasedDate() + ")";
			}
		} else {
			if (Utils.isNotEmpty(movieFile.getTitle())) {
				titleMarqueeTxt = movieFile.getTitle();
			} else {
				titleMarqueeTxt = movieFile.getFileName();
			}
			if (Utils.isNotEmpty(movieFile.getReleasedDate())) {
				titleMarqueeTxt += " (" + movieFile.getReleasedDate() + ")";
			}
		}
	}

	/**
	 * Teardown order: stop the tick service so onTick stops reading the player, then stop and
	 * release the player before releasing the factory that created it, then persist the shared
	 * mute and volume.
	 */
	@PreDestroy
	public void preDestroy() {
		tickService.stop();
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if(factory != null) {
			factory.release();
			factory = null;
		}

		AMPropService.getInstance().setMainViewMuteAndVolume(PlayerViewComp.mute, PlayerViewComp.volume);
		logger.debug("PlayerComp preDestroy");
	}

	/*
	 * 
	 * Player Interface
	 * 
	 */
	@Override
	public void layoutPlayer() {
		getParent().layout();
	}
	
	/**
	 * Setting a volume always unmutes: the shared flag, the player and the mute button are all
	 * cleared. The player volume and the slider are set only when a player exists, but the shared
	 * volume is updated in any case. The whole update runs later on the UI thread.
	 */
	public void setVolume(int _volume) {
		sync.asyncExec(() -> {
			if(mediaPlayer != null) {
				mute = false;
				if(mediaPlayer.audio().isMute()) {
					mediaPlayer.audio().setMute(mute);
				}
				mediaPlayer.audio().setVolume(_volume);
				volumeSlider.setValue(_volume);
			}
			if(volumeBtn.getSelection()) {
				volumeBtn.setSelection(!volumeBtn.getSelection());
			}
			PlayerViewComp.volume = _volume;
		});
	}
	
	/**
	 * Called by TickService. It reads the player once into a local, since preDestroy can null the
	 * field. While playing, it maps position 0.0..1.0 to 0..10000, for example 0.4 gives 4000.
	 * Values outside that range are logged instead of applied.
	 */
	@Override
	public void onTick() {
        EmbeddedMediaPlayer player = mediaPlayer;
        if (player != null) {
            if (player.status().isPlaying()) {
                final float posPercent = player.status().position();
                sync.asyncExec(() -> {
                    int sliderVal = (int) (posPercent * 10000);
                    if(sliderVal >= 0 && sliderVal <= 10000){
                        if(!playSlider.isDisposed()) {
                            playSlider.setValue(sliderVal);
                        }
                    } else {
                    	logger.error("play slider value error : " +  sliderVal);
                    }
                });
            }
        }
    }

	@Override
	public SwtMediaPlayerFactory getPlayerFactory() {
		return factory;
	}

	@Override
	public EmbeddedMediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public float getPosition() {
		float position = 0;
		if (mediaPlayer != null) {
			position = mediaPlayer.status().position();
		}
		return position;
	}

	/**
	 * Non-seekable media are ignored. Otherwise the position, a fraction from 0.0 to 1.0, is
	 * applied later on the UI thread, so status().time() read right after this call may still show
	 * the old time.
	 */
	@Override
	public void setPosition(float _position) {
		if (mediaPlayer != null) {
			if (!mediaPlayer.status().isSeekable()) {
				System.out.println("isSeekabele : false");
				return;
			}
			sync.asyncExec(() -> mediaPlayer.controls().setPosition(_position));
		}
	}

	/**
	 * Returns the encoded bytes from ImageUtil of a frame at the given size, or null when no
	 * player exists.
	 */
	@Override
	public byte[] getSnapshot(int width, int height) {
		if (mediaPlayer != null) {
			BufferedImage image = mediaPlayer.snapshots().get(width, height);
			return ImageUtil.toByteArray(image);
		}
		return null;
	}

	@Override
	public long getTime() {
		if (mediaPlayer != null) {
			return mediaPlayer.status().time();
		}
		return 0;
	}
}
