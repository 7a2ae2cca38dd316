/*
 * Exercises PlayHandler as the files gallery's double-click reaches it, using a PartHarness and
 * real short clips made by TestClip. A MovieFileGalleryPart loads a folder, and a gallery item is
 * placed in a child context with the part. The handler is then asked @CanExecute or run with
 * @Execute. Its effects are read from broker payloads, the view counts stored in the database and
 * the player window's shell. The second test has the harness perform a double-click and reuses the
 * context recorded for executeHandler as the local context of the call.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.vlcplayer.BRAMETIXPlayer;
import com.brametix.vlcplayer.composite.PlayerViewComp;

/**
 * Play (command play_movie, run by a double-click in the files gallery without a menu item): the file
 * opens in the player window with the gallery as its playlist, and its view count goes up; a group plays
 * its member seen last.
 */
class PlayHandlerTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	/**
	 * Package-visible and created in setUp; closed after the player singleton.
	 */
	PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		// The player singleton exists only after a play, so it is closed only when set.
		if(BRAMETIXPlayer.INSTANCE != null){
			BRAMETIXPlayer.INSTANCE.close();
		}
		h.close();
	}

	/**
	 * Invokes the method carrying the given annotation on a new PlayHandler and returns its
	 * result: a Boolean for CanExecute.
	 */
	private Object run(Class<? extends java.lang.annotation.Annotation> method, MovieFileGalleryPart part, GalleryItem item){
		IEclipseContext context = h.context.createChild();
		context.set(IServiceConstants.ACTIVE_PART, h.part(part));
		context.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {item});
		return ContextInjectionFactory.invoke(ContextInjectionFactory.make(PlayHandler.class, context), method, context);
	}

	@Test
	void doubleClickedFilePlaysInThePlayerWindow() throws Exception{
		// A second copy of the clip makes the gallery list hold two files.
		Path clip = TestClip.make(media, "clip.mp4", 6, "320x240");
		Files.copy(clip, media.resolve("second.mp4"));
		MovieFileGalleryPart part = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(media.toString(), "Movie")));
		h.waitFor(() -> part.getList().size() == 2);
		// First item of the first group; its entity is the file expected to play.
		GalleryItem item = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0).getItems()[0].getItem(0);
		MovieFileEntity file = (MovieFileEntity) item.getData();

		MovieFileEntity wish = new MovieFileEntity();
		// A Virtual: path names no file on disk; CanExecute must refuse it.
		wish.setFilePath("Virtual:ABC-123");
		GalleryItem virtual = new GalleryItem(new GalleryItem(new Gallery(h.shell, SWT.NONE), SWT.NONE), SWT.NONE);
		virtual.setData(wish);
		assertFalse((Boolean) run(CanExecute.class, part, virtual));
		assertTrue((Boolean) run(CanExecute.class, part, item));

		run(Execute.class, part, item);

		// A single player launch is posted.
		assertEquals(1, h.broker.payloads("TOPIC_BRAMETIX/PLAYER_LAUNCH").size());
		assertEquals(1, AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getViewCnt());
		List<Object> changed = h.broker.payloads("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED");
		assertFalse(changed.isEmpty());
		// Every file-changed post carries the double-clicked file.
		assertTrue(changed.stream().allMatch(file::equals));
		// The player window is found by its shell title.
		Shell window = Arrays.stream(h.display.getShells()).filter(s -> "BRAMETIX Player".equals(s.getText())).findFirst().orElseThrow();
		assertTrue(window.isVisible());
		PlayerViewComp view = PartHarness.find(window, PlayerViewComp.class).get(0);
		// The change is delivered by hand to the player view, which then starts playback.
		h.deliver(view, "TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", file);
		h.waitFor(() -> view.getMediaPlayer().status().isPlaying());
		assertEquals(file, BRAMETIXPlayer.INSTANCE.getCurrentFile());
		// the player's pending updates of its labels must run before the window goes
		view.getMediaPlayer().controls().stop();
		h.settle();
	}

	@Test
	void doubleClickedGroupPlaysItsMemberSeenLast() throws Exception{
		// With grouping on, Heat.cd1 and Heat.cd2 are shown as one gallery item, so the wait is
		// for a list of one.
		AMPropService.getInstance().setProp(PropType.Grouping_Movie, true);
		Path first = TestClip.make(media, "Heat.cd1.mp4", 6, "320x240");
		Path seen = Files.copy(first, media.resolve("Heat.cd2.mp4"));
		MovieFileGalleryPart part = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(media.toString(), "Movie")));
		h.waitFor(() -> part.getList().size() == 1);
		MovieFileEntity member = AMDB.getMovieFileDB().getMovieFile(seen.toString());
		// Only cd2 gets a view date, which makes it the member seen last.
		member.setViewDate("2026-01-01 10:00:00");
		AMDB.getMovieFileDB().updateMovieInfoByMovieFile(member);
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		GalleryItem group = gallery.getItems()[0].getItem(0);

		// The harness double-clicks the item; the executeHandler call it records carries a context
		// as its second argument.
		PartHarness.click(gallery, group, 2);
		IEclipseContext context = h.context.createChild();
		context.set(IServiceConstants.ACTIVE_PART, h.part(part));
		context.set(IServiceConstants.ACTIVE_SELECTION, gallery.getSelection());
		IEclipseContext chosen = (IEclipseContext) h.calls("EHandlerService.executeHandler").get(0)[1];
		// The recorded context is passed as the local context and null as the default value of the
		// invoke.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(PlayHandler.class, context), Execute.class, context, chosen, null);

		// The member seen last was played: cd2's count rose to 1 while cd1 stayed at 0.
		assertEquals(1, AMDB.getMovieFileDB().getMovieFile(seen.toString()).getViewCnt());
		assertEquals(0, AMDB.getMovieFileDB().getMovieFile(first.toString()).getViewCnt());
		List<Object> changed = h.broker.payloads("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED");
		assertFalse(changed.isEmpty());
		assertTrue(changed.stream().allMatch(member::equals));
		h.settle();
	}
}
