/*
 * Tests the three sync handlers, the folder sync, the manual movie sync and the manual adult sync,
 * and what each writes to stored rows and the broker. Each test sets the media type preference and
 * stores files that exist on disk under canonical paths. It runs a handler in a child context
 * whose active part is the part model of a given part object, or null. The manual movie test
 * follows the UI order: files are selected in the gallery, the sync part is made and handed over,
 * then a search result is chosen and saved. Refusals are shown by no sync job, no posts and an
 * unchanged title.
 */
package com.brametix.movie.handlers.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.SyncSaveAdultHandler;
import com.brametix.movie.handlers.SyncSaveMovieTVHandler;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.movie.parts.sync.SyncGalleryPart;
import com.brametix.movie.parts.sync.adult.ManualAdultSyncTabPart;

/**
 * Media information sync: the folder sync and the manual adult sync need a licence and refuse without
 * one; the manual movie sync only logs the missing licence and applies the title chosen in the sync
 * part's search to the files chosen before it was opened.
 */
class SyncJobsTest {

	/**
	 * Prefix of the part descriptor ids given to h.make.
	 */
	static final String P = "com.brametix.movie.partdescriptor.";
	/**
	 * Broker topic whose payloads list the refreshed items.
	 */
	static final String REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private MovieFileEntity file(MediaType type, String name) throws Exception{
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(type.name());
		// The file is written so it exists, and its canonical path is the key that row() looks it
		// up by.
		file.setFilePath(Files.writeString(media.resolve(name), "video").toFile().getCanonicalPath());
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	private static MovieFileEntity row(MovieFileEntity file){
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
	}

	private void run(Class<?> handler, Object activePart, Object selection){
		IEclipseContext c = h.context.createChild();
		// h.part gives the part model for a part object; a null part stays null.
		c.set(IServiceConstants.ACTIVE_PART, activePart == null ? null : h.part(activePart));
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, c), Execute.class, c);
	}

	private void mode(MediaType type){
		AMPropService.getInstance().setProp(PropType.Media_Type, type.name());
	}

	@Test
	void folderSyncIsRefusedWithoutLicence() throws Exception{
		mode(MediaType.Movie);
		MovieFileEntity film = file(MediaType.Movie, "The Glass Harbor 2011.mp4");

		Dialogs.pressEach("OK", "Yes");
		run(MediaSyncHandler.class, null, List.of(new MyFileFolder(media.toString(), MediaType.Movie.name())));
		h.settle();

		// No job of the AbstractSyncJob type is scheduled or running.
		assertFalse(Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j instanceof AbstractSyncJob));
		assertTrue(h.broker.posted.isEmpty());
		// The title is still the empty string of the stored row.
		assertEquals("", row(film).getTitle());
	}

	@Test
	void manualMovieSyncAppliesTheChosenSearchResultToTheFiles() throws Exception{
		mode(MediaType.Movie);
		// Two discs of one film; both must receive the same chosen result.
		MovieFileEntity cd1 = file(MediaType.Movie, "The.Glass.Harbor.2011.1080p.cd1.mkv");
		MovieFileEntity cd2 = file(MediaType.Movie, "The.Glass.Harbor.2011.1080p.cd2.mkv");
		// the files are chosen in the gallery, then "Manual sync" opens the sync part
		h.deliver(h.make(MovieFileGalleryPart.class, P + "moviefile.Gallery"), AMPart.TOPIC_SELECTED_ENTITY, List.of(cd1, cd2));
		SyncGalleryPart part = h.make(SyncGalleryPart.class, P + "MediaSyncPart");
		// Waits until the sync part has posted a hand-over, then delivers that topic back to the
		// part; its result list fills after that.
		h.waitFor(() -> !h.broker.payloads(AMPart.TOPIC_HAND_OVER).isEmpty());
		h.deliver(part, AMPart.TOPIC_HAND_OVER, part);
		h.waitFor(() -> !part.getList().isEmpty());
		// Takes the result numbered MOVIE-10001; orElseThrow fails the test if the search did not
		// return it.
		MovieEntity chosen = part.getList().stream().filter(m -> "MOVIE-10001".equals(m.getPartNo())).findFirst().orElseThrow();

		Dialogs.pressEach("Yes");
		run(SyncSaveMovieTVHandler.class, part, List.of(chosen));

		assertEquals(List.of("ForSync"), h.broker.payloads("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM"));
		for(MovieFileEntity f : List.of(cd1, cd2)){
			MovieFileEntity synced = row(f);
			assertEquals("유리 항구", synced.getTitle());
			assertEquals("Mara Voss", synced.getDirector());
			assertEquals(List.of("Elan Petrakis", "Juno Halvorsen"), synced.getEntNameList());
		}
		// An actor from the chosen result was added to the actor DB.
		assertNotNull(AMDB.getActorDB().getActorByName("Juno Halvorsen", DBType.AMDB));
		// One refresh is posted, and its payload is the list of both files in selection order.
		assertEquals(List.of(List.of(cd1, cd2)), h.broker.payloads(REFRESH));
	}

	@Test
	void manualAdultSyncIsRefusedWithoutLicence() throws Exception{
		mode(MediaType.Adult);
		MovieEntity title = new MovieEntity();
		title.setPartNo("ABP-123");
		title.setTitle("Harbor Secret");
		title.setMediaType(MediaType.Adult.name());
		// Inserts the title straight into MediaDB's movie table, using the column list,
		// placeholders and values from Rows.
		Jdbc.update(DBType.MediaDB, "INSERT INTO movie (" + Rows.MOVIE_COLUMNS + ") VALUES (" + Rows.marks(Rows.MOVIE_COLUMNS) + ")",
				Rows.movieValues(title));
		MovieFileEntity file = file(MediaType.Adult, "abp123 my copy.mp4");
		file.setPartNo("ABP-123"); // as the folder loading reads it from the name
		// Stored again, now with the part number set.
		AMDB.getMediaFileDB().insertMediaFile(file);
		ManualAdultSyncTabPart part = h.make(ManualAdultSyncTabPart.class, P + "ManualAdultSyncTabPart");
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));
		h.waitFor(() -> !part.getList().isEmpty());
		// Selects every item of the first group in the part's gallery.
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		gallery.setSelection(gallery.getItem(0).getItems());

		Dialogs.pressEach("OK", "Yes");
		run(SyncSaveAdultHandler.class, part, part.getList());
		h.settle();

		// The file keeps its name on disk.
		assertTrue(Files.exists(media.resolve("abp123 my copy.mp4")));
		assertEquals("", row(file).getTitle());
		assertTrue(h.broker.payloads(REFRESH).isEmpty());
	}
}
