/*
 * Runs the category handlers by injection with a chosen selection, after storing files whose
 * category and MyTag columns are JSON lists. Where the selection must look like the gallery's, the
 * test builds the category gallery part through the harness, switches it to MyTags or refreshes
 * it, waits for its items and hands over the data of the first entry. The tests compare stored
 * rows, the refresh payloads, and the gallery item's text once a refresh is delivered back to the
 * part.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.tab.CategoryGalleryPart;

/**
 * The category popups: rename a MyTag in all files, rebuild the categories from the files, mark a
 * category as favourite. The category gallery hands its selection as a list of categories.
 */
class CategoryJobsTest {

	/**
	 * Refresh topic; a payload from it is also handed back to the part.
	 */
	static final String REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";
	/**
	 * Every file and category in these tests is of this media type.
	 */
	static final String ADULT = MediaType.Adult.name();

	@TempDir
	Path home;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, ADULT);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private MovieFileEntity file(String name, List<String> categories, List<String> tags){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(ADULT);
		file.setFilePath(home.resolve(name + ".mp4").toString());
		file.setCategory(AMJsonHelper.toJson(categories));
		// MyTags are kept apart from categories, in their own JSON list.
		file.setMyTag(AMJsonHelper.toJson(tags));
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	private CategoryEntity stored(String name, boolean myTag){
		CategoryEntity category = new CategoryEntity(ADULT, name, myTag);
		AMDB.getCategoryDB().insertCategory(category, DBType.AMDB);
		// Read back after the insert, so the returned entity is the stored row, looked up by name,
		// type and MyTag flag.
		return AMDB.getCategoryDB().getCategory(name, ADULT, myTag, DBType.AMDB);
	}

	private List<String> tagsOf(MovieFileEntity file){
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getMyTagList();
	}

	private IEclipseContext selection(Object selection){
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		c.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		return c;
	}

	private Object run(Class<?> handler, Object selection){
		IEclipseContext c = selection(selection);
		Object made = ContextInjectionFactory.make(handler, c);
		ContextInjectionFactory.invoke(made, Execute.class, c);
		return made;
	}

	@Test
	void renamedMyTagFollowsInEveryFile(){
		MovieFileEntity one = file("one", List.of(), List.of("Old Tag", "Keep"));
		MovieFileEntity two = file("two", List.of(), List.of("Old Tag"));
		stored("Old Tag", true);
		// Set before the gallery part is built.
		AMPropService.getInstance().setProp(PropType.Lang_Category, "ko");
		CategoryGalleryPart part = gallery();
		Button myTags = PartHarness.find(h.part(part).getWidget(), Button.class).get(0); // the gallery's MyTag check
		// setSelection fires no events, so the selection event is sent by hand to switch the
		// gallery to MyTags.
		myTags.setSelection(true);
		myTags.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		// The gallery fills later, so the test waits until it has at least one item.
		h.waitFor(() -> part.getCurrentGallery().getItemCount() > 0);
		// The first entry under the first group.
		GalleryItem item = part.getCurrentGallery().getItem(0).getItem(0); // chosen in the gallery

		Dialogs.enter("New Tag");
		Dialogs.pressEach("OK");
		// Handed over as a one-element list, the form the category gallery uses.
		run(CategoryReNameHandler.class, List.of(item.getData()));

		// The tag is replaced in place: its position and the other tag stay.
		assertEquals(List.of("New Tag", "Keep"), tagsOf(one));
		assertEquals(List.of("New Tag"), tagsOf(two));
		assertNull(AMDB.getCategoryDB().getCategory("Old Tag", ADULT, true, DBType.AMDB));
		assertNotNull(AMDB.getCategoryDB().getCategory("New Tag", ADULT, true, DBType.AMDB));
		// The refresh payload is the renamed category entity.
		assertEquals("New Tag", ((CategoryEntity) h.broker.payloads(REFRESH).get(0)).getCategoryName());
		// Delivering the payload back to the part must update the item's label.
		h.deliver(part, REFRESH, h.broker.payloads(REFRESH).get(0));
		assertEquals("New Tag", item.getText());
	}

	@Test
	void renameRefusesAnEmptyNameAndOrdinaryCategories(){
		MovieFileEntity one = file("one", List.of("Drama"), List.of("Old Tag"));
		CategoryEntity tag = stored("Old Tag", true);
		// An empty name: OK is pressed, yet nothing changes and no refresh is posted.
		Dialogs.enter("");
		Dialogs.pressEach("OK");
		run(CategoryReNameHandler.class, List.of(tag));
		assertEquals(List.of("Old Tag"), tagsOf(one));

		CategoryEntity genre = stored("Drama", false);
		// Execute is invoked directly on an ordinary category, and the category must come through
		// unchanged.
		Object handler = run(CategoryReNameHandler.class, List.of(genre));
		// CanExecute is false for an ordinary category and true for a MyTag.
		assertFalse((Boolean) ContextInjectionFactory.invoke(handler, CanExecute.class, selection(List.of(genre))));
		assertTrue((Boolean) ContextInjectionFactory.invoke(handler, CanExecute.class, selection(List.of(tag))));
		assertNotNull(AMDB.getCategoryDB().getCategory("Drama", ADULT, false, DBType.AMDB));
		assertTrue(h.broker.payloads(REFRESH).isEmpty());
	}

	@Test
	void updateBuildsCategoriesAndTagsFromTheFiles(){
		file("one", List.of("Drama", "Comedy"), List.of("Watch later"));
		file("two", List.of("Drama"), List.of("Watch later", "Best"));
		// Already stored, so the update must not add it twice; the list below holds it once.
		stored("Drama", false);

		// Yes for the confirm, OK for the closing message.
		Dialogs.pressEach("Yes", "OK");
		run(CategoryUpdateHandler.class, null);

		List<String> categories = AMDB.getCategoryDB().getCategoryList(MediaType.Adult, false, DBType.AMDB).stream()
				.map(CategoryEntity::getCategoryName).sorted().toList();
		List<String> tags = AMDB.getCategoryDB().getCategoryList(MediaType.Adult, true, DBType.AMDB).stream()
				.map(CategoryEntity::getCategoryName).sorted().toList();
		// Comedy, found only in files, is added; the MyTags are built from the same files' tag
		// lists.
		assertEquals(List.of("Comedy", "Drama"), categories);
		assertEquals(List.of("Best", "Watch later"), tags);
		// A single refresh whose payload is the class name rather than an entity.
		assertEquals(List.of(CategoryEntity.class.getName()), h.broker.payloads(REFRESH));
	}

	private CategoryGalleryPart gallery(){
		// Built through the harness under its element id; the media type is set after injection.
		CategoryGalleryPart part = h.make(CategoryGalleryPart.class, PartsHelper.PART_PREFIX + "CategoryGalleryPart");
		part.setMediaType(MediaType.Adult);
		return part;
	}

	@Test
	void categoryFromTheGalleryIsMarkedAndUnmarkedKeepingItsKoreanName(){
		CategoryEntity drama = stored("Drama", false);
		drama.setCategoryNameKor("드라마");
		AMDB.getCategoryDB().updateCategory(drama, DBType.AMDB);
		CategoryGalleryPart part = gallery();
		part.refresh(); // as when the tab comes to the front
		h.waitFor(() -> part.getCurrentGallery().getItemCount() > 0);
		Object chosen = part.getCurrentGallery().getItem(0).getItem(0).getData();
		run(FavRegistHandler.class, List.of(chosen));
		// getCategory without the MyTag flag finds the same row.
		assertEquals(6, AMDB.getCategoryDB().getCategory("Drama", ADULT, DBType.AMDB).getMyRate());
		run(FavRemoveHandler.class, List.of(chosen));
		CategoryEntity after = AMDB.getCategoryDB().getCategory("Drama", ADULT, DBType.AMDB);
		assertEquals(0, after.getMyRate());
		// The Korean name survives being marked and unmarked.
		assertEquals("드라마", after.getCategoryNameKor());
		// One refresh for each handler run.
		assertEquals(2, h.broker.payloads(REFRESH).size());
	}
}
