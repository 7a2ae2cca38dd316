/*
 * Checks the duplicate-file searches end to end: each test stores media rows, runs a finder
 * handler through Eclipse injection with the find type in the context, and reads what it published
 * on the duplicate-file topic. Dialog answers are queued before every run and cleared after each
 * test. posted() turns every post into groups of file names and also checks that each post came
 * with one showPart call for the gallery part. Searches that finish after their handler returns
 * are awaited with settle or waitFor before the posts are read.
 */
package com.brametix.movie.handlers;

import static com.brametix.movie.parts.imagecompare.SimilarImagesTest.file;
import static com.brametix.movie.parts.imagecompare.SimilarImagesTest.thumb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

/**
 * Finding duplicate files (by content, by part number, by thumbnail alike or the same): each search
 * shows the file gallery and posts the groups it found to it, and finds nothing where there are no
 * duplicates.
 */
class DuplicateFilesTest {

	/**
	 * Topic whose payloads are lists of DuplicateEntity groups; posted() casts them to that.
	 */
	static final String TOPIC = "TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE";
	/**
	 * Part id passed as the first showPart argument; posted() counts only calls with this id.
	 */
	static final String GALLERY = "com.brametix.movie.partdescriptor.moviefile.Gallery";

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		// A fresh home per test keeps the database and properties of one test out of the next.
		TestHome.use(home);
		AMPropService.getInstance().setPropAndSave(PropType.Media_Type, "Adult");
		h = new PartHarness();
		// The part service is a recording fake, so showPart calls can be counted by h.calls
		// instead of opening parts.
		h.context.set(IAMPartService.class, h.fake(IAMPartService.class, null));
		h.context.set(IServiceConstants.ACTIVE_SHELL, h.shell);
		h.context.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // no answers left for the next test
		h.close();
	}

	private void run(Class<?> handler, String findType){
		// The handlers read the find type from this context key; null is passed for handlers that
		// do not use it.
		h.context.set("com.brametix.movie.commandparameter.duplicateFindType", findType);
		// Answers for the dialogs the run opens, pressed in this order.
		Dialogs.pressEach("Yes", "OK");
		// make builds the handler with injection, then invoke calls its @Execute method with the
		// same context.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, h.context), Execute.class, h.context);
	}

	/** The files of each group the searches posted, by name; the gallery was shown for each post. */
	@SuppressWarnings("unchecked")
	private List<List<List<String>>> posted(){
		// Payloads pile up over a test's runs, so this holds every post so far, not just the
		// latest; a run that finds nothing and posts nothing also shows no gallery, keeping both
		// counts at zero.
		List<Object> posts = h.broker.payloads(TOPIC);
		assertEquals(posts.size(), h.calls("IAMPartService.showPart").stream().filter(a -> GALLERY.equals(a[0])).count());
		// Each group becomes the names of its files, which carry no extension: a.mp4 and c.mp4
		// with equal content give [[["a", "c"]]].
		return posts.stream().map(p -> ((List<DuplicateEntity>) p).stream()
				.map(d -> d.getDuplicatedList().stream().map(MovieFileEntity::getFileName).toList()).toList()).toList();
	}

	/**
	 * Writes real content to disk so the hash search has bytes to compare, and stores the row
	 * under that path.
	 */
	private MovieFileEntity stored(String name, String content) throws Exception{
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType("Adult");
		file.setFilePath(Files.writeString(media.resolve(name), content).toString());
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	/**
	 * The path is never written to disk; only the stored part number matters to the part-number
	 * search.
	 */
	private static void partNo(String name, String partNo){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType("Adult");
		file.setFilePath("/media/" + name);
		file.setPartNo(partNo);
		AMDB.getMediaFileDB().insertMediaFile(file);
	}

	@Test
	void sameContentIsFoundByHash() throws Exception{
		stored("a.mp4", "same content");
		stored("b.mp4", "other content");
		run(DuplicateFileHashHandler.class, null);
		assertTrue(posted().isEmpty()); // "no duplicate file"

		// c repeats a's content, so the second run posts exactly one group.
		stored("c.mp4", "same content");
		run(DuplicateFileHashHandler.class, null);
		assertEquals(List.of(List.of(List.of("a", "c"))), posted());
	}

	@Test
	void samePartNumberIsFoundInAdultOnly(){
		partNo("x1.mp4", "ABC-001");
		partNo("y.mp4", "ABC-002");
		run(DuplicatePartNoHandler.class, null);
		// Lets the handler's later work finish, so an empty result is not read too early.
		h.settle();
		assertTrue(posted().isEmpty());

		partNo("x2.mp4", "ABC-001");
		// x1 and x2 now share ABC-001, yet with the Movie media type the search posts nothing.
		AMPropService.getInstance().setPropAndSave(PropType.Media_Type, "Movie");
		run(DuplicatePartNoHandler.class, null);
		h.settle();
		assertTrue(posted().isEmpty()); // "switch to the adult module"

		AMPropService.getInstance().setPropAndSave(PropType.Media_Type, "Adult");
		run(DuplicatePartNoHandler.class, null);
		// The post arrives after run returns, so the test polls for it.
		h.waitFor(() -> !h.broker.payloads(TOPIC).isEmpty());
		assertEquals(List.of(List.of(List.of("x1", "x2"))), posted());
	}

	@Test
	void sameThumbnailIsCompleteAndAlikeOneSimilar() throws Exception{
		// The same bytes go to a1 and a2, so they are identical; "a3 brighter" is made 1.05 times
		// as bright, so it is alike but not the same, and b uses other colours.
		byte[] picture = thumb(Color.BLUE, Color.ORANGE, 1f);
		file("a1", "Adult", picture);
		file("b", "Adult", thumb(Color.GREEN, Color.MAGENTA, 1f));
		// a1 and b do not match, yet this run posts once, with an empty list, which is the first
		// post expected below.
		run(DuplicateFileFindHandler.class, "Similar");
		h.waitFor(() -> h.broker.payloads(TOPIC).size() == 1);

		// each search indexes the files added since the last one
		file("a2", "Adult", picture);
		run(DuplicateFileFindHandler.class, "Complete");
		file("a3 brighter", "Adult", thumb(Color.BLUE, Color.ORANGE, 1.05f));
		run(DuplicateFileFindHandler.class, "Similar");
		run(DuplicateFileFindHandler.class, "Complete");
		// Four posts in order: Similar with a1 and b (empty), Complete finding a1 and a2, Similar
		// adding the brighter copy, and Complete still finding only the two identical files.
		h.waitFor(() -> h.broker.payloads(TOPIC).size() == 4);

		List<List<String>> same = List.of(List.of("a1", "a2"));
		assertEquals(List.of(List.of(), same, List.of(List.of("a1", "a2", "a3 brighter")), same), posted());
	}
}
