/*
 * Runs three popup handlers of the file gallery through Eclipse injection against a PartHarness
 * built over a temporary data home. Two tests take their selection from a MovieFileGalleryPart
 * loaded from real files. The third builds GalleryItems by hand and gives each a file entity as
 * its data. Each handler is made in a child context that holds the selection and the active part,
 * and its @Execute method is then invoked. The tests check the play-list file written under the
 * home folder, the new names kept only in the entities, the payloads the broker recorded and the
 * showPart calls.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.app.parts.BRAMETIXWebPart;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;

/**
 * Jobs of the file gallery's popup: the PotPlayer play list of the gallery from the chosen file, the
 * TV episode names preview, and sending the files' actors to the web part.
 */
class GalleryPopupJobsTest {

	/**
	 * Element id of the web part, matched against the part passed to showPart and used to make the
	 * web part by hand.
	 */
	static final String WEB_PART = "com.brametix.app.partdescriptor.BRAMETIXWebPart";

	/**
	 * Handed to TestHome before each test, so database and temp files such as
	 * temp/BRAMETIX_Play.dpl land here.
	 */
	@TempDir
	Path home;
	/**
	 * Holds the fake video files; it is separate from home so the gallery folder holds only the
	 * test's files.
	 */
	@TempDir
	Path media;
	/**
	 * Not made in setUp: gallery() and the actor test create it only after setting the Media_Type
	 * property.
	 */
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // answers no more dialogs
		h.close();
	}

	/** The gallery of a folder of fake videos of the media type, loaded as the folder tree posts it. */
	private MovieFileGalleryPart gallery(MediaType type, List<String> names) throws Exception{
		// The media type is stored before the harness and part are made, so the part loads files
		// of that type.
		AMPropService.getInstance().setProp(PropType.Media_Type, type.name());
		h = new PartHarness();
		Path folder = Files.createDirectories(media.resolve("folder"));
		for(String name : names){
			MovieFileEntity row = new MovieFileEntity(); // stored and probed before: the load does not probe it
			row.setMediaType(type.name());
			row.setMetaComment("7.7.40");
			// Every file is ten zero bytes, so only its name tells it apart; the returned path
			// becomes the row's file path.
			row.setFilePath(Files.write(folder.resolve(name), new byte[10]).toString());
			AMDB.getMediaFileDB().insertMediaFile(row);
		}
		MovieFileGalleryPart part = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		// Posting the folder as the selected entity starts the load, just as a selection in the
		// folder tree would.
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(folder.toString(), type.name())));
		// The load runs asynchronously; this waits until every inserted row is listed, e.g. 60 for
		// the play-list test.
		h.waitFor(() -> part.getList().size() == names.size());
		return part;
	}

	private IEclipseContext context(Object selection, MPart activePart){
		// A child context per run keeps the selection and part out of the harness context;
		// activePart may be null.
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		c.set(IServiceConstants.ACTIVE_PART, activePart);
		return c;
	}

	private Object run(Class<?> handler, IEclipseContext c){
		// The handler is created and executed in the same context, and the instance is returned so
		// a test can reach its private methods.
		Object made = ContextInjectionFactory.make(handler, c);
		ContextInjectionFactory.invoke(made, Execute.class, c);
		return made;
	}

	@Test
	void playListNeedsADplPlayerAndHoldsFiftyFilesFromTheChosenOne() throws Exception{
		List<String> names = new ArrayList<>();
		for(int i = 0; i < 60; i++){
			// Names f00 to f59; %02d keeps the number two digits wide.
			names.add(String.format("f%02d.mp4", i));
		}
		MovieFileGalleryPart part = gallery(MediaType.Movie, names);
		Gallery widget = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		// Third item of the first group; the entry assertions below expect it to be f02.
		GalleryItem chosen = widget.getItem(0).getItem(2);
		MovieFileEntity file = (MovieFileEntity) chosen.getData();
		Path dpl = home.resolve("temp/BRAMETIX_Play.dpl");

		// One OK is queued for the warning that appears when no .dpl player is found.
		Dialogs.pressEach("OK");
		Object handler = run(PlayListHandler.class, context(new GalleryItem[] {chosen}, h.part(part)));
		// With no program registered for .dpl, the handler only warns. The private playList is
		// then invoked by reflection so the list can still be checked.
		if(Program.findProgram("dpl") == null){
			// no .dpl player on this system: only the warning, nothing written; the list it would play
			assertFalse(Files.exists(dpl));
			Method playList = PlayListHandler.class.getDeclaredMethod("playList", List.class, MovieFileEntity.class);
			playList.setAccessible(true);
			playList.invoke(handler, part.getList(), file);
		}
		List<String> lines = Files.readAllLines(dpl);
		// The list starts with a fixed header line, then a playname line naming the chosen file.
		assertEquals(List.of("DAUMPLAYLIST", "playname=" + file.getFilePath()), lines.subList(0, 2));
		List<String> entries = lines.stream().filter(l -> l.contains("*file*")).toList();
		// Fifty entries from the chosen file: starting at f02, entry 1 is f02 and entry 50 is f02
		// + 49 = f51, so f52 to f59 are left out.
		assertEquals(50, entries.size());
		assertEquals("1*file*" + media.resolve("folder/f02.mp4"), entries.get(0));
		assertEquals("50*file*" + media.resolve("folder/f51.mp4"), entries.get(49));
		// In either branch the chosen file's view count is raised once.
		assertEquals(1, AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getViewCnt());
	}

	@Test
	void episodeNamesArePreviewedAndNoFileIsRenamed() throws Exception{
		// Three naming styles: a dotted E05 marker, an "3of10" part count, and no episode marker
		// at all.
		List<String> names = List.of("Blue.Coast.E05.mp4", "Red Sky 3of10.mp4", "plain title.mp4");
		MovieFileGalleryPart part = gallery(MediaType.TV, names);
		// No selection is given; the handler works from the active part's list.
		run(NewFileNameSimulHandler.class, context(null, h.part(part)));
		h.settle(); // the gallery is drawn again

		Map<String, String> preview = new TreeMap<>();
		for(MovieFileEntity f : part.getList()){
			// Keyed by file name without extension; the new name is trimmed because it may carry
			// padding.
			preview.put(f.getFileName(), f.getNewFileName().trim());
		}
		// E05 becomes " EP05" after the dotted title, 3of10 becomes EP03, and a name with no
		// marker is kept unchanged.
		assertEquals(Map.of("Blue.Coast.E05", "Blue.Coast. EP05", "Red Sky 3of10", "Red Sky EP03", "plain title", "plain title"), preview);
		Gallery widget = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		assertEquals(List.of("Blue.Coast. EP05", "Red Sky EP03", "plain title"), // the gallery shows the new names
				Arrays.stream(widget.getItem(0).getItems()).map(i -> i.getText().trim()).sorted().toList());
		// The folder still holds the original names, so the preview touches only the entities and
		// the gallery.
		assertEquals(names.stream().sorted().toList(),
				Files.list(media.resolve("folder")).map(p -> p.getFileName().toString()).sorted().toList());
	}

	@Test
	void actorsOfTheChosenFilesGoToTheWebPart() throws Exception{
		// Set before the harness is made, as in gallery().
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		// Only two actors are stored; the later "Not Stored" name has no row.
		for(String name : List.of("Anna Bell", "Lily Rose")){
			ActorEntity actor = new ActorEntity(name);
			actor.setEntType(MediaType.Adult.name());
			AMDB.getActorDB().insertActor(actor, DBType.AMDB);
		}
		// A hand-built gallery with the same group-then-item shape as the part's gallery.
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		List<GalleryItem> items = new ArrayList<>();
		// The first file names both stored actors. The second repeats Anna Bell and adds an
		// unknown name. Names are stored as JSON in entName.
		for(List<String> actors : List.of(List.of("Anna Bell", "Lily Rose"), List.of("Anna Bell", "Not Stored"))){
			MovieFileEntity file = new MovieFileEntity();
			// Paths 0.mp4 and 1.mp4, taken from the item count at each step; the files themselves
			// are never written.
			file.setFilePath(media.resolve(items.size() + ".mp4").toString());
			file.setEntName(AMJsonHelper.toJson(actors));
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setData(file);
			items.add(item);
		}
		// No active part is given; the handler needs only the selection.
		run(ExportPBFHandler.class, context(items.toArray(new GalleryItem[0]), null));

		assertTrue(h.calls("EPartService.showPart").stream().anyMatch(a -> WEB_PART.equals(((MPart) a[0]).getElementId())));
		List<?> sent = (List<?>) h.broker.payloads(BRAMETIXWebPart.TOPIC_SEND).get(0);
		// Each stored actor is sent once and in order: the repeated Anna Bell appears once and the
		// unknown name is dropped.
		assertEquals(List.of("Anna Bell", "Lily Rose"), sent.stream().map(e -> ((EntEntity) e).getEntName()).toList());

		BRAMETIXWebPart web = h.make(BRAMETIXWebPart.class, WEB_PART);
		// The recorded payload is delivered by hand to a freshly made web part.
		h.deliver(web, BRAMETIXWebPart.TOPIC_SEND, sent);
		// The label counts the entities received: two.
		assertEquals("Web (2)", h.part(web).getLabel());
		Browser browser = PartHarness.find(h.part(web).getWidget(), Browser.class).get(0);
		// The browser fills asynchronously, so this waits until both names appear in its text.
		h.waitFor(() -> browser.getText().contains("Lily Rose") && browser.getText().contains("Anna Bell"));
	}
}
