/*
 * Checks the file gallery against real files in a temporary folder. Each test writes empty videos
 * of chosen byte sizes, makes the gallery in open, delivers the folder and waits for the listed
 * names. Because the harness is created in open, tearDown relies on every test having called it.
 * The tests cover grouping under the folder name, paging with the previous and next buttons, and
 * reordering on a sort-type event.
 */
package com.brametix.movie.parts.moviefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.SortType;
import com.brametix.resource.AMImages;

/**
 * Browsing a folder's files in the gallery (the folder as the folder tree posts it): the page of files
 * in groups under the folder name, the page bar, and sorting the page.
 */
class MovieFileGalleryPartTest {

	@TempDir
	Path home;
	/**
	 * Videos go in a directory apart from home, so the listing sees only the files each test
	 * writes.
	 */
	@TempDir
	Path media;
	private PartHarness h;
	private Path folder;

	@BeforeEach
	void setUp() throws Exception{
		TestHome.use(home);
		// The folder's name, My Movies, is the part label asserted later.
		folder = Files.createDirectories(media.resolve("My Movies"));
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/** Fake videos named a.mp4, b.mp4, ... of the given sizes. */
	private void videos(int... sizes) throws Exception{
		// Index i becomes the letter of the name: sizes 10, 30, 20 give a.mp4 of 10 bytes, b.mp4
		// of 30 and c.mp4 of 20.
		for(int i = 0; i < sizes.length; i++){
			Files.write(folder.resolve((char) ('a' + i) + ".mp4"), new byte[sizes[i]]);
		}
	}

	private MovieFileGalleryPart open(){
		h = new PartHarness();
		MovieFileGalleryPart part = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(folder.toString(), "Movie")));
		return part;
	}

	private static List<String> names(MovieFileGalleryPart part){
		return part.getList().stream().map(MovieFileEntity::getFileName).toList();
	}

	/**
	 * Polls until the names match; on timeout assertEquals reports the expected and actual lists
	 * in place of a bare timeout error.
	 */
	private void waitForPage(MovieFileGalleryPart part, String... names){
		try{
			h.waitFor(() -> names(part).equals(List.of(names)));
		}catch(AssertionError e){
			assertEquals(List.of(names), names(part));
		}
	}

	@Test
	void chosenFolderShowsItsFilesGroupedUnderTheFolderName() throws Exception{
		videos(10, 10, 10);
		MovieFileGalleryPart part = open();
		// Names are listed without the extension: a.mp4 appears as a.
		waitForPage(part, "a", "b", "c");

		assertEquals("My Movies", h.part(part).getLabel());
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		// Top-level gallery items are the groups: each needs header text and at least one file.
		for(GalleryItem group : gallery.getItems()){
			assertFalse(group.getText().isEmpty());
			assertTrue(group.getItemCount() > 0);
		}
		assertEquals(folder.resolve("a.mp4").toString(), part.getList().get(0).getFilePath());
	}

	@Test
	void pagesHoldPageSizeFilesAndTheButtonsMoveBetweenThem() throws Exception{
		// A page size of 2 with five files gives three pages: a b, then c d, then e.
		AMPropService.getInstance().setProp(PropType.Page_Size, 2);
		videos(10, 10, 10, 10, 10);
		MovieFileGalleryPart part = open();
		waitForPage(part, "a", "b");
		Button prev = button(part, AMImages.Page_Prev);
		Button next = button(part, AMImages.Page_Next);
		// Previous is disabled on the first page; next is later disabled on the last page, which
		// holds one file.
		assertFalse(prev.getEnabled());

		press(next);
		waitForPage(part, "c", "d");
		press(next);
		waitForPage(part, "e");
		assertFalse(next.getEnabled());
		press(prev);
		waitForPage(part, "c", "d");
		assertTrue(next.getEnabled() && prev.getEnabled());
	}

	@Test
	void sortTypeChangeReordersThePage() throws Exception{
		videos(10, 30, 20);
		MovieFileGalleryPart part = open();
		waitForPage(part, "a", "b", "c");
		h.deliver(part, "TOPIC_BRAMETIX/SORT_TYPE_CHANGE", SortType.FileSize);
		// With sizes 10, 30 and 20, FileSize order gives b (30), c (20), a (10): largest first.
		waitForPage(part, "b", "c", "a");
	}

	private Button button(MovieFileGalleryPart part, AMImages icon){
		// Buttons are found by comparing image instances with ==, so the part must use the same
		// image object that AMImages returns.
		return PartHarness.find(h.part(part).getWidget(), Button.class).stream().filter(b -> b.getImage() == icon.getImage())
				.findFirst().orElseThrow();
	}

	private static void press(Button button){
		button.notifyListeners(SWT.Selection, new Event());
	}
}
