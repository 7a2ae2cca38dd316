/*
 * Embeds a vlcj media player in an SWT composite inside an Eclipse 4 part and plays the file of
 * the selected movie-file or index entity; when the native VLC libraries fail to load, a browser
 * page is shown instead and no player exists. Event-broker topics drive play/pause, stop, volume,
 * mute and snapshots, and they stop playback on file modification, on player launch or when
 * another perspective becomes active. vlcj callbacks arrive off the UI thread and are posted back
 * through UISynchronize to update the preview, stop and volume toolbar items. The static volume,
 * mute and stop flag are shared by all instances; they are read from preferences in postConstruct
 * and saved in preDestroy. Handlers skip their player calls while the player is null, which is the
 * case after a failed load or after preDestroy.
 */
package com.brametix.movie.parts.player;

import com.brametix.core.parts.AMPart;
import com.brametix.core.util.TimeUtils;
import com.brametix.dbs.AMDB;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.movie.MovieImages;
import com.brametix.thirdparty.vlc.VLCLoader;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.vlcplayer.events.MuteEvent;
import com.brametix.vlcplayer.events.PlayEvent;
import com.brametix.vlcplayer.events.SnapshotEvent;
import com.brametix.vlcplayer.events.VolumeEvent;
import com.brametix.web.LocalURL;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

@SuppressWarnings("restriction")
public class InfoMediaPlayerPart extends AMPart<MovieFileEntity> implements IPreviewPlayer {
	private static final Logger logger = LoggerFactory.getLogger(InfoMediaPlayerPart.class);
	@Inject
	UISynchronize sync;
	@Inject
	IEventBroker broker;
	@Inject
	private EModelService service;

	@Inject
	IEventBroker eventBroker;
	
	MovieFileEntity movieFileEntity;

	Composite videoSurfaceComposite;
	SwtMediaPlayerFactory factory;
	
	EmbeddedMediaPlayer mediaPlayer;
	
	/**
	 * Shared by all instances: loaded from preferences in postConstruct, replaced by each
	 * VolumeEvent, applied when the player becomes ready and saved in preDestroy.
	 */
	static int volume = 80;
	/**
	 * Set only by a STOP event and cleared by PLAY, playing or paused; while it is set, a newly
	 * selected entity is prepared but not started.
	 */
	static boolean stopFlag = false;
	/**
	 * Current mute state, mirrored into the volume tool item's icon and selection and saved to
	 * preferences on destroy.
	 */
	static MuteEvent mute = MuteEvent.ON;
	/**
	 * Cached position as a vlcj fraction (0.0 to 1.0) of the media; 0.3 matches the seek that the
	 * ready callback performs.
	 */
	float position=0.3f;

	MDirectToolItem previewToolItem;
	MDirectToolItem stopToolItem;
	MDirectToolItem volToolItem;
	
	/**
	 * Seek step in seconds for plain arrow keys and the mouse wheel; it is multiplied by 1000
	 * because skipTime takes milliseconds.
	 */
	int arrowLeftRight = 5;
	/**
	 * Seek step in seconds when Ctrl is held with an arrow key.
	 */
	int ctrlArrowLeftRight = 30;
	
	@Inject
	public InfoMediaPlayerPart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		// Restores the saved state before the player is built, so the ready callback can apply it.
		mute = AMPropService.getInstance().isPreviewMute() ? MuteEvent.ON : MuteEvent.OFF;
		volume = AMPropService.getInstance().getPreviewVolume();
		
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		// Black composite that receives either the VLC video surface or the fallback browser,
		// depending on whether VLC loads.
		videoSurfaceComposite = new Composite(parent, SWT.EMBEDDED | SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0,0,0));
		
		// Must run after the composite exists, because the video surface or the browser is
		// attached to it.
		createMediaPlayer();

		// Tool items are looked up by element id; the stop item shows the shared stop flag, and
		// the volume icon and selection show the restored mute state.
		MToolBar toolbar = mPart.getToolbar();
		if(toolbar != null) {
			previewToolItem = 
					(MDirectToolItem) service.find("com.brametix.app.directtoolitem.preview", toolbar);
			stopToolItem = 
					(MDirectToolItem) service.find("com.brametix.app.directtoolitem.previewStop", toolbar);
			stopToolItem.setSelected(stopFlag);
			volToolItem = 
					(MDirectToolItem) service.find("com.brametix.app.directtoolitem.volumeIcon", toolbar);
			
			volToolItem.setIconURI(mute == MuteEvent.ON ? MovieImages.VOLUME_MUTE.getImageURI() : MovieImages.VOLUME_ON.getImageURI());
			volToolItem.setSelected(mute == MuteEvent.ON);
		}
		
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
			  public void handleEvent(Event event) {
			    int wheelCount = event.count;
			    // The wheel count is divided by 3 and rounded up: 3 gives 1 and skips back 5 s, -3
			    // gives -1 and skips forward, and -1 gives ceil(-0.33) = 0, which also falls to
			    // the forward branch.
			    wheelCount = (int)Math.ceil(wheelCount/3.0f);

			    System.out.println("DDDd");
			    if (wheelCount > 0) {
			    	mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
			    }else {
			    	mediaPlayer.controls().skipTime((arrowLeftRight * 1000));			    	
			    }
			  }
			});
		
		// Ctrl+Left/Right seeks 30 s; plain Left/Right seeks 5 s and Space toggles pause. vlcj's
		// own key handling is disabled, so this listener is what reacts to keys.
		videoSurfaceComposite.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int k = e.keyCode;
				if ((e.stateMask & SWT.CTRL) != 0) {
					if(k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(ctrlArrowLeftRight * 1000));
					}else if(k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime((ctrlArrowLeftRight * 1000));
					}
				}else {
					if(k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
					}else if(k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime((arrowLeftRight * 1000));
					}else if(k == SWT.SPACE) {
						mediaPlayer.controls().pause();
					}
				}
			}
		});
		
		// Initial focus lets the key listener receive arrow and space keys without a click first.
		videoSurfaceComposite.setFocus();
	}

	private void createMediaPlayer() {
		// Removes any existing children before either the video surface or the fallback browser is
		// added.
		for(Control control : videoSurfaceComposite.getChildren()) {
			control.dispose();
		}
		if (mediaPlayer == null) {
			// On failure the browser opens the VLC download page and mediaPlayer stays null, so
			// later player calls are skipped.
			boolean isLoaded = VLCLoader.load();
			if(isLoaded) {
				factory = new SwtMediaPlayerFactory();
				mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();
				CompositeVideoSurface videoSurface = factory.swt().newCompositeVideoSurface(videoSurfaceComposite);
				mediaPlayer.videoSurface().set(videoSurface);
				// These callbacks run on vlcj threads, so every toolbar change is posted to the UI
				// thread with asyncExec.
				mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
					@Override
				    public void mediaPlayerReady(MediaPlayer mediaPlayer) {
						// submit moves the work off the native callback thread, where calling back
						// into the player is not allowed. After 100 ms it seeks to 30%, applies
						// the shared volume and then applies mute on the UI thread, because onMute
						// changes a tool item.
						mediaPlayer.submit(()-> {
							try {
								Thread.sleep(100);
								mediaPlayer.controls().setPosition(0.3f);
								mediaPlayer.audio().setVolume(volume);
								sync.asyncExec(()-> onMute(mute));
							}catch(Exception e) {
								e.printStackTrace();
							}
						});
				    }					

					// Playing and paused both clear the stop flag; the preview icon shows the
					// action that the button will take next.
					@Override
					public void playing(MediaPlayer mediaPlayer) {
						sync.asyncExec(()-> {
							stopFlag = false;
							previewToolItem.setIconURI(MovieImages.PAUSE.getImageURI());
							stopToolItem.setSelected(false);
						});
					}
					@Override
					public void paused(MediaPlayer mediaPlayer) {
						sync.asyncExec(()-> {
							stopFlag = false;
							previewToolItem.setIconURI(MovieImages.PLAY.getImageURI());
							stopToolItem.setSelected(false);
						});
					}
					@Override
					public void muted(MediaPlayer mediaPlayer, boolean muted) {
						sync.asyncExec(()-> {
						});
					}
					// Selects the stop item without setting stopFlag, so stops caused by topic
					// handlers do not block autostart on the next selection.
					@Override
					public void stopped(MediaPlayer mediaPlayer) {
						sync.asyncExec(()-> {
							previewToolItem.setIconURI(MovieImages.PLAY.getImageURI());
							stopToolItem.setSelected(true);
						});
					}
					
					@Override
					public void error(MediaPlayer mediaPlayer) {
						sync.asyncExec(()-> {
						});
					}
				});
				
				// Native mouse and key handling is turned off so the SWT wheel and key listeners
				// on the composite receive the input.
				mediaPlayer.input().enableMouseInputHandling(false);
				mediaPlayer.input().enableKeyInputHandling(false);
			} else {
				Browser browser = new Browser(videoSurfaceComposite, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
				browser.setUrl(LocalURL.getVlcDownload());
				logger.debug("vlc can not loadsss");
			} 
		}
	}

	/**
	 * Returns false when VLC is not loaded or the part is destroyed.
	 */
	public boolean isPlaying() {
		if(mediaPlayer != null) {
			return mediaPlayer.status().isPlaying();
		}
		return false;
	}
	
	public void setVolume(int _volume) {}

	/**
	 * Refreshes the cache from the player when one exists; otherwise it returns the last value
	 * set, or the initial 0.3.
	 */
	public float getPosition() {
		if(mediaPlayer != null) {
			position = mediaPlayer.status().position();
		}
		return position;
	}

	/**
	 * Seeks only if the value differs from the cache and the media is seekable. A non-seekable
	 * media returns before the cache is updated, so the same value is tried again next time.
	 * Without a player only the cache changes: setPosition(0.5) makes getPosition return 0.5.
	 */
	public void setPosition(float _position) {
	    if(position != _position) {
			if(mediaPlayer != null) {
				if(mediaPlayer.status().isSeekable()) {
					mediaPlayer.controls().setPosition(_position);
				}else {
					System.out.println("isSeekabele : false");
					return;
				}
			}
	    }
		position = _position;
	}

	@Inject
	@Optional
	public void playerClear(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") Object obj) {
		if(mediaPlayer == null) return;
		mediaPlayer.controls().stop();
	}

	@Inject
	@Optional
	public void playerStop(@UIEventTopic("TOPIC_BRAMETIX/PLAYER_LAUNCH") Object obj) {
		if(mediaPlayer == null) return;
		mediaPlayer.controls().stop();
	}

	/**
	 * Stores the entity even when it is null, so snapshots always target the latest movie-file
	 * selection. It then stops, prepares the file with hardware decoding disabled and starts
	 * playback unless an explicit stop is in effect. Exceptions are printed and do not propagate.
	 */
	private void playerLoading(MovieFileEntity _entity) {
		this.movieFileEntity = _entity;
		if(movieFileEntity == null) return;
		if(mediaPlayer == null) return;
			String filePath = movieFileEntity.getFilePath();
			try {
				mediaPlayer.controls().stop();
				String[] VLCOPTIONS = {"--avcodec-hw=none"};
				if(mediaPlayer.media().prepare(filePath, VLCOPTIONS)) {
					if (!stopFlag) {
						mediaPlayer.controls().start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void refresh() {}

	/**
	 * Only the first selected element is examined; movie files and index entities take different
	 * loading paths.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		if(entityList.get(0) instanceof MovieFileEntity) {
			playerLoading((MovieFileEntity)entityList.get(0));
		}else if(entityList.get(0) instanceof IndexEntity) {
			indexEntityPlay((IndexEntity)entityList.get(0));
		}
	}
	
	@Inject @Optional
	public void timelineItemChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") TimelineEntity thumbEntity) {
		if(mediaPlayer != null) {
			GUIHelper.asyncExec(()-> {
				long thumbTime = thumbEntity.getThumbTimeForPlay();
				mediaPlayer.controls().setTime(thumbTime);
				String thumbTimeStr = TimeUtils.formatTime(thumbTime);
				float pos = mediaPlayer.status().position();
				pos *= 1000;
			});
		}
	}

	/**
	 * Does not store the entity, so snapshots still apply to the last movie file. Options are
	 * added after prepare instead of being passed to it, and the start runs through syncExec.
	 */
	public void indexEntityPlay(IndexEntity indexEntity) {
		if(mediaPlayer == null) return;
		String filePath = indexEntity.getFilePath();
		try {
			mediaPlayer.controls().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String[] VLCOPTIONS = {"--avcodec-hw=none"};
		if(mediaPlayer.media().prepare(filePath)) {
			mediaPlayer.media().options().add(VLCOPTIONS);
			if (!stopFlag) {
				sync.syncExec(()->{
					mediaPlayer.controls().start();
				});
			}
		}
	}

	@Override
	public EmbeddedMediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	/**
	 * Grabs a frame at the MovieFile thumb size and converts it to SWT ImageData and then to
	 * bytes. It returns null without a player; when no frame is available it also shows an error
	 * dialog.
	 */
	public byte[] getSnapshot() {
		if(mediaPlayer != null) {
			ImageUtil.ImageThumbType thumbType = ImageUtil.ImageThumbType.MovieFile;
			BufferedImage image = mediaPlayer.snapshots().get(thumbType.getWidth(), thumbType.getHeight());
			if(image != null) {
				ImageData imgData = ImageUtil.convertToSWT(image);
				return ImageUtil.byteFromImageData(imgData);
			}else {
				AMDialog.error("스냅샷을 생성할수 없습니다.\n미리보기가 안되는 상황이거나 정지된 상태일수 있습니다.");
			}
		}
		return null;
	}
	
	@Inject @Optional
	public void onSnapshotEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/PreviewPlayer") SnapshotEvent event) {
		if(mediaPlayer != null) {
			if(movieFileEntity != null) {
				byte[] snapShot = getSnapshot();
				if(snapShot != null) {
					snapShot = ImageUtil.toImageByte(snapShot, ImageUtil.ImageThumbType.MovieFile);
					if(snapShot != null) {
						movieFileEntity.setThumb(snapShot);
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(movieFileEntity);
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movieFileEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Inject
	@Optional
	public void receivePlayerEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/PreviewPlayer") Object event) {
		if(event instanceof PlayEvent) {
			if (event == PlayEvent.PLAY) {
				stopFlag = false;
				if(mediaPlayer != null) {
					if (!mediaPlayer.status().isPlaying()){
						mediaPlayer.controls().play();
					}else {
						mediaPlayer.controls().pause();
					}
				}
			} else if (event == PlayEvent.STOP) {
				stopFlag = true;
				stopToolItem.setSelected(true);
				if(mediaPlayer != null) {
					mediaPlayer.controls().stop();
				}
			}
		} else if(event instanceof VolumeEvent) {
			volume = ((VolumeEvent)event).getVolume();
			if(mediaPlayer != null) {
				if(mediaPlayer.audio().isMute()) {
					mediaPlayer.audio().setMute(false);
					onMute(MuteEvent.OFF);
				}
				mediaPlayer.audio().setVolume(volume);
			}
		} else if(event instanceof MuteEvent) {
			onMute((MuteEvent)event);
		}
	}

	/**
	 * Updates the icon and selection, mutes or unmutes the player if one exists and remembers the
	 * state. It must run on the UI thread because it changes a tool item.
	 */
	public void onMute(MuteEvent event) {
		volToolItem.setIconURI(event == MuteEvent.ON ? MovieImages.VOLUME_MUTE.getImageURI() : MovieImages.VOLUME_ON.getImageURI());
		volToolItem.setSelected(event == MuteEvent.ON);
		if(mediaPlayer != null) {
			mediaPlayer.audio().setMute(event == MuteEvent.ON ? true : false);
		}
		mute = event;
	}

	@Focus
	public void focus() {
		sync.asyncExec(()->{
			if(videoSurfaceComposite != null && !videoSurfaceComposite.isDisposed()) {
				videoSurfaceComposite.setFocus();
			}
		});
	}

	@PreDestroy
	public void preDestroy() {
		AMPropService.getInstance().setPreviewMuteAndVolume(mute==MuteEvent.ON, volume);
		if(mediaPlayer == null) return;
		try {
			mediaPlayer.controls().stop();
		}catch(Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.release();
		factory.release();
		mediaPlayer = null;
		factory = null;
	}

	@Inject @Optional
	public void perspectiveChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE") MPerspective newPerspective) {
		logger.debug("perspectiveChangeEvent:"+ownerPerspective+" / "+newPerspective.getElementId());
		if(!ownerPerspective.equals(newPerspective.getElementId())) {
			sync.syncExec(()->{
				if(mediaPlayer != null) {
					mediaPlayer.controls().stop();
				}
			});
		}
	}
}
