/*
 * Plays a generated six-second clip in a preview part made by hand through dependency injection.
 * Its toolbar is copied from the application model's part descriptor so the tool items can be
 * looked up. click runs a handler in a child context that holds the tool item, then delivers the
 * last payload posted on the preview topic to the part; every step reaches the player this way.
 * Stop, play, mute and snapshot run in that order, each relying on the playback state the step
 * before left. The finally block runs the part's PreDestroy and closes the harness even when an
 * assertion fails.
 */
package com.brametix.movie.parts.player.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.PreDestroy;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.player.InfoMediaPlayerPart;
import com.brametix.vlcplayer.events.MuteEvent;
import com.brametix.vlcplayer.events.PlayEvent;

/**
 * The preview part's tool items: each handler posts its PreviewPlayer event, and the preview of the
 * selected file stops, plays, mutes and takes the snapshot that becomes the file's thumbnail.
 */
class PreviewHandlersTest {

	private static final String TOPIC = "TOPIC_BRAMETIX/Player/PreviewPlayer";

	@TempDir
	Path home;
	@TempDir
	Path media;

	@Test
	void toolItemsDriveThePreviewOfTheSelectedFile() throws Exception{
		TestHome.use(home);
		MovieFileEntity file = new MovieFileEntity();
		// The canonical path is stored, and getMovieFile is later called with the same string.
		file.setFilePath(TestClip.make(media, "clip.mp4", 6, "320x240").toFile().getCanonicalPath());
		AMDB.getMediaFileDB().insertMediaFile(file);

		PartHarness h = new PartHarness();
		MPartDescriptor descriptor = h.app.getDescriptors().stream()
				.filter(d -> d.getElementId().equals("com.brametix.movie.partdescriptor.InfoMediaPlayerPart")).findFirst().get();
		MPart part = MBasicFactory.INSTANCE.createPart();
		// The descriptor's toolbar is copied with EcoreUtil, so the lookups below find items
		// belonging to this part and the descriptor stays as it was.
		part.setToolbar((MToolBar) EcoreUtil.copy((EObject) descriptor.getToolbar()));
		IEclipseContext context = h.context.createChild();
		context.set(MPart.class, part);
		// The part builds into a new composite on the harness shell; the layout call gives it its
		// size.
		context.set(Composite.class, new Composite(h.shell, SWT.NONE));
		InfoMediaPlayerPart preview = ContextInjectionFactory.make(InfoMediaPlayerPart.class, context);
		h.shell.layout(true, true);
		try{
			preview.sendEntity(file);
			// Playback must be past 30 percent of the clip before stop is tried.
			h.waitFor(() -> preview.isPlaying() && preview.getPosition() >= 0.3f);

			MItem stop = item(h, part, "com.brametix.app.directtoolitem.previewStop");
			assertEquals(PlayEvent.STOP, click(h, preview, stop, MoviePreviewStopHandler.class));
			assertTrue(stop.isSelected());
			h.waitFor(() -> !preview.isPlaying());
			// A new selection after stop must not restart playback; settle lets queued work run
			// before the check.
			preview.sendEntity(file);
			h.settle();
			assertFalse(preview.isPlaying(), "a stopped preview stays stopped for the next selection");

			assertEquals(PlayEvent.PLAY, click(h, preview, item(h, part, "com.brametix.app.directtoolitem.preview"), MoviePreviewPlayOrPasuseHandler.class));
			h.waitFor(preview::isPlaying);

			MItem mute = item(h, part, "com.brametix.app.directtoolitem.volumeIcon");
			// The mute handler follows the item's selected state: false gives OFF and true gives
			// ON.
			mute.setSelected(false);
			assertEquals(MuteEvent.OFF, click(h, preview, mute, PreviewMuteHandler.class));
			mute.setSelected(true);
			assertEquals(MuteEvent.ON, click(h, preview, mute, PreviewMuteHandler.class));
			h.waitFor(() -> preview.getMediaPlayer().audio().isMute());

			h.waitFor(() -> preview.getPosition() > 0.4f);
			// The screenshot handler needs no tool item, so null is put in its context.
			Object snapshot = click(h, preview, null, ScreenshotHandler.class);
			assertNotNull(snapshot);
			// The snapshot is stored as the file's thumbnail, and the file is the one and only
			// REFRESH payload in the test.
			assertNotNull(AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getThumb());
			assertEquals(List.of(file), h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM"));
		}finally{
			ContextInjectionFactory.invoke(preview, PreDestroy.class, context);
			h.close();
		}
	}

	private static MItem item(PartHarness h, MPart part, String id){
		// Looks the id up only within this part's copied toolbar.
		return (MItem) h.context.get(EModelService.class).find(id, part.getToolbar());
	}

	/** Runs the tool item's handler as the toolbar does and hands what it posted to the preview part. */
	private static Object click(PartHarness h, InfoMediaPlayerPart preview, MItem item, Class<?> handler){
		IEclipseContext context = h.context.createChild();
		context.set(MItem.class, item);
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, context), Execute.class, context);
		List<Object> posted = h.broker.payloads(TOPIC);
		// The last payload is taken because earlier clicks leave their posts in the recorded list.
		Object event = posted.get(posted.size() - 1);
		h.deliver(preview, TOPIC, event);
		return event;
	}
}
