/*
 * Drives four browsing parts through a shared harness and checks that opening a chosen entry is
 * blocked behind a licence dialog. setUp points the program at a temporary home, sets the media
 * type to Movie, stores one Adult file whose actor, category and maker feed the lists, and queues
 * OK answers for dialogs. Each test builds a part while the type is still Movie, then
 * adultPartOnTop switches to Adult and delivers a bring-to-top event, so the part loads as if
 * shown after another type. A display-wide Show filter records dialog titles, and broker payloads
 * and recorded showPart calls prove that nothing was handed on.
 */
package com.brametix.movie.parts.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.DateEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.actor.ActorGalleryTabPart;
import com.brametix.movie.parts.actor.internal.ActorGalleryTabItem;
import com.brametix.movie.parts.library.AdultLibraryPart;
import com.brametix.movie.parts.library.NewProductComp;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.nls.AMMessages;

/**
 * Browsing by actor, category, studio and release date (Adult, made after a folder of another type was
 * shown): the lists come up without a licence, but opening what is chosen in them needs one, and the
 * licence service refuses. Each list hands on nothing (or the file gallery loads nothing) and shows the
 * licence warning.
 */
class BrowsingGatesTest {

	/**
	 * Topic the parts post a chosen entity on; an empty payload list under it means the choice
	 * went nowhere.
	 */
	static final String SELECTED = AMPart.TOPIC_SELECTED_ENTITY;

	@TempDir
	Path home;
	/**
	 * Made fresh in setUp and closed in tearDown; gives the tests the display, the broker and the
	 * recorded service calls.
	 */
	private PartHarness h;
	/** Titles of the dialogs that opened. */
	private final List<String> dialogs = new ArrayList<>();
	/**
	 * Only shells with a parent are counted, so parentless shells such as the main window are
	 * skipped and only dialogs are listed; as a display filter it sees every Show event.
	 */
	private final Listener shown = e -> {
		if(e.widget instanceof Shell shell && shell.getParent() != null){
			dialogs.add(shell.getText());
		}
	};

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// Movie first, so each part is created under a different media type than the one it later
		// displays.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		h = new PartHarness();
		h.display.addFilter(SWT.Show, shown);
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve("ABC-123.mp4").toString());
		// Actor and category names are stored as JSON arrays; these names are what the actor and
		// category lists later offer.
		file.setEntName(AMJsonHelper.toJson(List.of("Anna Bell")));
		file.setCategory(AMJsonHelper.toJson(List.of("Drama")));
		file.setMaker("Moon Studio");
		AMDB.getMediaFileDB().insertMediaFile(file);
		// Dialogs that open are answered with OK, so the licence warning closes without blocking
		// the test.
		Dialogs.pressEach("OK");
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // answers no more dialogs
		// The filter is taken off the display before the harness closes it.
		h.display.removeFilter(SWT.Show, shown);
		h.close();
	}

	/** The part made earlier comes to the top once the media type is Adult. */
	private <T> T adultPartOnTop(Class<T> type, String id){
		// The part is made while the type is still Movie; only after the switch does the
		// bring-to-top event make it load Adult entries.
		T part = h.make(type, PartsHelper.PART_PREFIX + id);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		// The event names the part's own model element under the ELEMENT tag, as the workbench
		// does when it brings a part to top.
		h.deliver(part, UIEvents.UILifeCycle.BRINGTOTOP,
				new org.osgi.service.event.Event(UIEvents.UILifeCycle.BRINGTOTOP, Map.of(UIEvents.EventTags.ELEMENT, h.part(part))));
		return part;
	}


	private List<String> shownParts(){
		// Element ids of every part passed to EPartService.showPart so far, in call order.
		return h.calls("EPartService.showPart").stream().map(a -> ((MPart) a[0]).getElementId()).toList();
	}

	/** Clicks the first item of the part's gallery: the licence warning, nothing handed on. */
	private void clickIsRefused(Object part, Object expectedItem){
		// First Gallery under the part's widget; its items fill in asynchronously, hence the wait,
		// and item 0 of item 0 is the first entry of the first group.
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		h.waitFor(() -> gallery.getItemCount() > 0);
		GalleryItem item = gallery.getItem(0).getItem(0);
		assertEquals(expectedItem, item.getData());
		// Counting showPart calls beforehand lets the check ignore parts shown while setting up.
		int before = h.calls("EPartService.showPart").size();
		PartHarness.click(gallery, item, 1);

		// The list must hold exactly one title: the warning appears once and no other dialog
		// opens.
		assertEquals(List.of(AMMessages.Require_license), dialogs);
		assertTrue(h.broker.payloads(SELECTED).isEmpty());
		assertEquals(before, h.calls("EPartService.showPart").size());
	}

	@Test
	void categoryListComesUpButOpeningACategoryIsRefused(){
		// The expected entity is a fresh instance equal to the stored one, so the check relies on
		// CategoryEntity equality.
		AMDB.getCategoryDB().insertCategory(new CategoryEntity(MediaType.Adult.name(), "Drama", false), DBType.AMDB);
		clickIsRefused(adultPartOnTop(CategoryGalleryPart.class, "CategoryGalleryPart"), new CategoryEntity(MediaType.Adult.name(), "Drama", false));
	}

	@Test
	void studioListComesUpButOpeningAStudioIsRefused(){
		// No studio is inserted here; the expected studio matches the maker stored with the file
		// in setUp.
		clickIsRefused(adultPartOnTop(StudioGalleryPart.class, "StudioGalleryPart"), new StudioEntity("Moon Studio"));
	}

	@Test
	void actorChosenInTheActorTabIsPostedButTheGalleryRefusesItsFiles(){
		ActorEntity anna = new ActorEntity("Anna Bell");
		anna.setEntType(MediaType.Adult.name());
		anna.setMyRate(5);
		AMDB.getActorDB().insertActor(anna, DBType.AMDB);
		// The file gallery is made before the switch to Adult and its label recorded, so the
		// refusal can be shown to leave the label unchanged.
		MovieFileGalleryPart files = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		String label = h.part(files).getLabel();
		ActorGalleryTabPart actors = adultPartOnTop(ActorGalleryTabPart.class, "ActorGalleryTabPart");
		CTabFolder tabs = actors.getCTabFolder();
		// The actor tab's gallery is held in the data of the tab folder's first item, not found
		// directly under the part widget.
		Gallery gallery = ((ActorGalleryTabItem) tabs.getItem(0).getData()).getGallery();
		h.waitFor(() -> gallery.getItemCount() > 0);
		PartHarness.click(gallery, gallery.getItem(0).getItem(0), 1);

		// Unlike the other lists, the actor tab does post the chosen actor and show the file
		// gallery; the refusal only comes when the gallery receives it.
		Object posted = h.broker.payloads(SELECTED).get(0);
		assertEquals("Anna Bell", ((ActorEntity) posted).getEntName());
		assertTrue(shownParts().contains(PartsHelper.FILE_FAMILY + "Gallery"));
		// The posted actor is handed to the gallery explicitly, then settle lets pending UI work
		// run before the checks.
		h.deliver(files, SELECTED, posted);
		h.settle();
		// The gallery's own warning title is expected, with an empty file list and the label it
		// had before.
		assertEquals(List.of("기능 제한"), dialogs);
		assertTrue(files.getList().isEmpty());
		assertEquals(label, h.part(files).getLabel());
	}

	@Test
	void releaseDaysAreCountedButOpeningADayIsRefused() throws Exception{
		LocalDate today = LocalDate.now();
		// A movie row released today is written straight into the MediaDB table, so the date tree
		// has one day to count.
		try(Connection c = AMDBConnection.getInstance().getConnection(DBType.MediaDB)){
			c.createStatement().executeUpdate("INSERT INTO movie (partNo, title, mediaType, mediaGroup, releasedDate) VALUES "
					+ "('NEW-001', 'New one', 'Adult', 'Censored', '" + today + "')");
		}
		AdultLibraryPart library = adultPartOnTop(AdultLibraryPart.class, "AdultLibraryPart");
		NewProductComp dates = (NewProductComp) library.getTabFolder().getItem(0).getData();
		DateEntity[] roots = (DateEntity[]) dates.getTreeViewer().getInput();
		// The two roots are the groups, Censored first; the row's mediaGroup of Censored places it
		// under the first root.
		assertEquals(List.of("Censored", "UnCensored"), List.of(roots[0].getDisplayName(), roots[1].getDisplayName()));
		// Three levels of first children down from the Censored root lead to the day node, whose
		// full value must be today's date.
		DateEntity day = roots[0].getSubEntityList().get(0).getSubEntityList().get(0).getSubEntityList().get(0);
		assertEquals(today.toString(), day.getFullValue());

		// Selecting with reveal runs the tree's selection handling; the warning appears
		// asynchronously, hence the wait.
		dates.getTreeViewer().setSelection(new StructuredSelection(day), true);
		h.waitFor(() -> !dialogs.isEmpty());
		// The day still counts its one movie, so counting works without a licence while opening is
		// refused.
		assertEquals(1, day.getMovieCnt());
		assertEquals(List.of("기능 제한"), dialogs);
		// No loading was posted and no part of the DB family was shown: the selection led nowhere.
		assertTrue(h.broker.payloads("TOPIC_BRAMETIX/ALL_DATA_LOADING").isEmpty());
		assertTrue(shownParts().stream().noneMatch(id -> id.startsWith(PartsHelper.DB_FAMILY)));
	}
}
