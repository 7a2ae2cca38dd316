/*
 * Embeds a libvlc player in the video-cut view, driven by two UI event topics and a
 * self-rescheduling timer. A selection event loads the first selected file paused and enables the
 * controls, while a pre-modify event stops playback. The timer mirrors playback into the slider,
 * time label and play button, and moving the slider seeks. mediaPlayer and currentFile are shared
 * by all these paths; the slider, buttons and timer act only when both are set.
 */
package com.brametix.player.video.composite;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.thirdparty.vlc.VLCLoader;
import com.brametix.ui.widgets.CustomSashForm;
import com.brametix.videocut.parts.comp.VideoCutListComp;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

/**
 * Player of the video-cut workbench: plays the file selected in the file list, seeks with a
 * slider, and marks cut start and end points at the current time. The points go to the cut list
 * on {@link VideoCutListComp#TOPIC_CUT_POINT}.
 */
public class VideoCutPlayerComp extends Composite {

	/**
	 * Topics are matched as exact strings by the event broker, so these must equal the strings the
	 * senders post on.
	 */
	private static final String TOPIC_SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";
	private static final String TOPIC_PRE_MODIFY = "TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM";
	/**
	 * The slider works in thousandths of the video length, so one step of a two-hour video is 7.2
	 * seconds.
	 */
	private static final int SLIDER_MAX = 1000;
	private static final int TICK_MS = 300;

	/**
	 * May be null, since it is set only through injection; postCutPoint returns without posting
	 * while it is.
	 */
	@Inject
	IEventBroker eventBroker;

	private final Composite videoComp;
	private final Scale slider;
	private final Label timeLabel;
	private final Button playBtn;
	/**
	 * Every button made by button() is kept here so setControlsEnabled can switch them all
	 * together.
	 */
	private final List<Button> buttons = new ArrayList<>();

	private SwtMediaPlayerFactory factory;
	/**
	 * Null when libvlc could not be loaded and again after release; the listeners and tick check
	 * it before use.
	 */
	private EmbeddedMediaPlayer mediaPlayer;
	/**
	 * Set by each accepted selection event, even when no player exists or the file is missing on
	 * disk.
	 */
	private MovieFileEntity currentFile;

	public VideoCutPlayerComp(CustomSashForm parent) {
		super(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 3).applyTo(this);

		videoComp = new Composite(this, SWT.EMBEDDED);
		videoComp.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoComp);

		slider = new Scale(this, SWT.HORIZONTAL);
		slider.setMinimum(0);
		slider.setMaximum(SLIDER_MAX);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(slider);
		slider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mediaPlayer != null && currentFile != null) {
					// Scale positions run 0..1000 and player positions 0.0..1.0, so selection 250
					// seeks to a quarter of the video.
					mediaPlayer.controls().setPosition(slider.getSelection() / (float) SLIDER_MAX);
				}
			}
		});

		Composite bar = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(5).margins(5, 3).applyTo(bar);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(bar);

		// Pauses while playing and plays otherwise; the button's label is switched by tick, not
		// here.
		playBtn = button(bar, "재생", () -> {
			if (mediaPlayer.status().isPlaying()) {
				mediaPlayer.controls().pause();
			} else {
				mediaPlayer.controls().play();
			}
		});
		button(bar, "정지", () -> mediaPlayer.controls().stop());

		timeLabel = new Label(bar, SWT.NONE);
		timeLabel.setText(format(0) + " / " + format(0));
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(timeLabel);

		button(bar, "시작점 지정", () -> postCutPoint(VideoCutListComp.TYPE_START));
		button(bar, "끝점 지정", () -> postCutPoint(VideoCutListComp.TYPE_END));

		// The controls start disabled until a selection loads an existing file, and tick is
		// started once here and keeps rescheduling itself until the composite is disposed.
		createMediaPlayer();
		setControlsEnabled(false);
		tick();

		addDisposeListener(e -> release());
	}

	private Button button(Composite bar, String text, Runnable action) {
		Button btn = new Button(bar, SWT.PUSH);
		btn.setText(text);
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This guard covers all four buttons, so their actions may use mediaPlayer and
				// currentFile without checking again.
				if (mediaPlayer != null && currentFile != null) {
					action.run();
				}
			}
		});
		buttons.add(btn);
		return btn;
	}

	/**
	 * Without libvlc the video area shows a notice and the controls stay disabled.
	 */
	private void createMediaPlayer() {
		// When loading fails, factory and mediaPlayer stay null, which the guards elsewhere treat
		// as having no player.
		if (!VLCLoader.load()) {
			GridLayoutFactory.fillDefaults().applyTo(videoComp);
			Label notice = new Label(videoComp, SWT.WRAP | SWT.CENTER);
			notice.setText("VLC(libvlc)를 찾을 수 없어 영상을 재생할 수 없습니다. VLC를 설치해주세요.");
			notice.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			notice.setBackground(videoComp.getBackground());
			GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(notice);
			return;
		}
		factory = new SwtMediaPlayerFactory();
		mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();
		// The video surface is bound to videoComp, created with SWT.EMBEDDED so native video
		// output can draw into it.
		mediaPlayer.videoSurface().set(factory.swt().newCompositeVideoSurface(videoComp));
	}

	/**
	 * Loads the first file of the list selected in the VideoCut perspective. Selections made while
	 * this player is hidden (other perspectives) are ignored.
	 */
	@Inject
	@Optional
	public void receiveSelectedEntity(@UIEventTopic(TOPIC_SELECTED) Object data) {
		// The pattern matches also bind list and mFile; any other payload, an empty list or a
		// first entry that is not a MovieFileEntity is ignored.
		if (isDisposed() || !isVisible() || !(data instanceof List<?> list) || list.isEmpty()
				|| !(list.get(0) instanceof MovieFileEntity mFile)) {
			return;
		}
		// Reselecting the same file keeps playback where it is, and without a player only the file
		// is remembered.
		if (mFile.equals(currentFile) || mediaPlayer == null) {
			currentFile = mFile;
			return;
		}
		currentFile = mFile;
		if (mFile.isExist()) {
			mediaPlayer.media().startPaused(mFile.getFilePath());
			setControlsEnabled(true);
		} else {
			// A file missing on disk stops the previous media and disables the controls, while
			// currentFile still names the missing file.
			mediaPlayer.controls().stop();
			setControlsEnabled(false);
		}
	}

	/**
	 * A file is about to be moved or deleted: playback stops so the file is no longer open.
	 */
	@Inject
	@Optional
	public void receivePreModify(@UIEventTopic(TOPIC_PRE_MODIFY) Object data) {
		if (mediaPlayer != null && !isDisposed()) {
			mediaPlayer.controls().stop();
		}
	}

	private void postCutPoint(String type) {
		if (eventBroker == null) return;
		// A negative time is clamped to 0; the point stores whole seconds, so 83499 ms rounds to
		// 83 and 83500 ms to 84.
		long timeMs = Math.max(0, mediaPlayer.status().time());
		TimelineEntity point = new TimelineEntity();
		// The media id is the file's docId, the same id PlayerService looks the file up by when
		// playing a timeline point.
		point.setMediaId(currentFile.getDocId());
		point.setMediaType(currentFile.getMediaType());
		point.setTimelineType(type);
		point.setThumbTime(Math.round(timeMs / 1000.0));
		eventBroker.post(VideoCutListComp.TOPIC_CUT_POINT, point);
	}

	private void setControlsEnabled(boolean enabled) {
		for (Button b : buttons) {
			b.setEnabled(enabled);
		}
		slider.setEnabled(enabled);
	}

	/**
	 * Moves the slider and the time label along with the playback.
	 */
	private void tick() {
		if (isDisposed()) return;
		if (mediaPlayer != null && currentFile != null) {
			// Negative reports are clamped to 0 so the label never formats a negative time.
			long length = Math.max(0, mediaPlayer.status().length());
			long time = Math.max(0, mediaPlayer.status().time());
			timeLabel.setText(format(time) + " / " + format(length));
			if (length > 0) {
				// Multiplying in long before dividing keeps precision: 45000 ms of 90000 gives
				// 500, and a zero length skips the update instead of dividing by zero.
				slider.setSelection((int) (time * SLIDER_MAX / length));
			}
			playBtn.setText(mediaPlayer.status().isPlaying() ? "일시정지" : "재생");
			// Relaying out the bar lets the play button and time label take the width their new
			// texts need.
			timeLabel.getParent().layout();
		}
		// Rescheduled on every run, even with no file loaded; only the isDisposed check above ends
		// the loop.
		getDisplay().timerExec(TICK_MS, this::tick);
	}

	private void release() {
		if (mediaPlayer != null) {
			// The player is stopped and released before the factory that created it is released.
			mediaPlayer.controls().stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (factory != null) {
			factory.release();
			factory = null;
		}
	}

	/**
	 * 3725000 ms gives "01:02:05".
	 */
	static String format(long ms) {
		// Hours are not wrapped, so 100 hours or more prints three or more digits in the first
		// field.
		long sec = ms / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
	}
}
