/*
 * Tests the media info reset from the file popup. Two stored movie files carry synced title,
 * number, actors and maker, and both are selected as gallery items. MediaDataResetHandler then
 * runs with Yes and OK queued. The test checks the disk and the database afterwards. The numbered
 * video and its subtitle lose " (MOVIE-0042)" from their names, and the old path has no row. Both
 * rows end up with empty fields, and one refresh is posted per file.
 */
package com.brametix.movie.handlers.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * "Reset media info" from the file popup: the synced information is wiped and a "MOVIE-nnn" number
 * leaves the file name, with the subtitle following the video.
 */
class MediaDataResetHandlerTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// The Movie media type is set before the harness is built.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * Writes the video, stores a row with synced fields and returns the row as read back, so the
	 * entity holds what the DB holds.
	 */
	private MovieFileEntity stored(String name) throws Exception{
		Path video = Files.writeString(media.resolve(name + ".mp4"), "video");
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Movie.name());
		// A canonical path, because the renamed row is later looked up by the canonical path of
		// the new name.
		file.setFilePath(video.toFile().getCanonicalPath());
		file.setTitle("Synced Title");
		// Both files get the same part number; only the name that contains it is renamed.
		file.setPartNo("MOVIE-0042");
		file.setEntName(AMJsonHelper.toJson(List.of("Some Actor")));
		file.setMaker("Director");
		AMDB.getMediaFileDB().insertMediaFile(file);
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
	}

	@Test
	void syncedInfoIsWipedAndTheMovieNumberLeavesTheName() throws Exception{
		MovieFileEntity numbered = stored("Good Film (MOVIE-0042)");
		// A subtitle with the same base name, which exists only on disk.
		Files.writeString(media.resolve("Good Film (MOVIE-0042).srt"), "subtitle");
		// Saved before the handler runs, because the row's path changes with the rename.
		String oldPath = numbered.getFilePath();
		MovieFileEntity plain = stored("Other Film");
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		GalleryItem[] items = new GalleryItem[2];
		for(int i = 0; i < 2; i++){
			items[i] = new GalleryItem(group, SWT.NONE);
			items[i].setData(i == 0 ? numbered : plain);
		}

		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, items);
		c.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		Dialogs.pressEach("Yes", "OK");
		// Runs synchronously; the asserts follow without joining any jobs.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(MediaDataResetHandler.class, c), Execute.class, c);

		assertTrue(Files.exists(media.resolve("Good Film.mp4")));
		assertTrue(Files.exists(media.resolve("Good Film.srt")));
		assertFalse(Files.exists(media.resolve("Good Film (MOVIE-0042).mp4")));
		// No row remains under the old path, so the row was moved to the new one.
		assertNull(AMDB.getMovieFileDB().getMovieFile(oldPath));
		MovieFileEntity renamed = AMDB.getMovieFileDB().getMovieFile(media.resolve("Good Film.mp4").toFile().getCanonicalPath());
		MovieFileEntity kept = AMDB.getMovieFileDB().getMovieFile(plain.getFilePath());
		for(MovieFileEntity row : List.of(renamed, kept)){
			// Fields are reset to empty strings rather than null, and the actor list is empty.
			assertEquals("", row.getTitle());
			assertEquals("", row.getPartNo());
			assertEquals(List.of(), row.getEntNameList());
			assertEquals("", row.getMaker());
		}
		assertTrue(Files.exists(media.resolve("Other Film.mp4")));
		// 2, one refresh for each selected file.
		assertEquals(2, h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").size());
	}
}
