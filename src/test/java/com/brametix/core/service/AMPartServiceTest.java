/*
 * Checks the part service against a test workbench window that is built on a temporary home. Each
 * check clears the record of part-service calls, runs one showPart or hidePart, and compares the
 * ids of the parts passed, in order. The first test turns the four window-link preferences all
 * off, then on one at a time, then all on, and checks which detail parts open and which stacks
 * hold them. The second test sets the live display type and checks which list takes the gallery's
 * place.
 */
package com.brametix.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;

/**
 * The part routing: the detail parts a chosen file opens follow the window-link switches, placed so that
 * those opened together stay in sight; a display switch puts the list of the new display type in place
 * of the old one.
 */
class AMPartServiceTest {

	/**
	 * Prefix of the part-stack ids; the placement checks append the stack's own name to it.
	 */
	private static final String STACK = "com.brametix.app.partstack.";

	@TempDir
	Path home;
	private PartHarness h;
	private IAMPartService service;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
		// The service comes from the harness's context rather than being built by hand, so it gets
		// whatever that context injects.
		service = h.context.get(IAMPartService.class);
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * Finds a part in the window's model by element id and takes the first match. get(0) throws
	 * when no part has that id, so a wrong id fails the test at once.
	 */
	private MPart modelPart(String id){
		return h.context.get(EModelService.class).findElements(h.window, id, MPart.class, null).get(0);
	}

	/** The ids of the parts shown, in order. */
	private List<String> shown(Runnable action){
		// Cleared first so that only the showPart calls made by action are returned. Each recorded
		// call is an argument array whose first entry is the part.
		h.calls.clear();
		action.run();
		return h.calls("EPartService.showPart").stream().map(a -> ((MPart) a[0]).getElementId()).toList();
	}

	@Test
	void aChosenFileOpensTheDetailPartsTheWindowLinksSwitchOn(){
		Map<PropType, String> links = new LinkedHashMap<>();
		links.put(PropType.Use_CoverView, "com.brametix.app.partdescriptor.ImageViewPart");
		links.put(PropType.Use_MediaInfo, PartsHelper.PART_PREFIX + "InfoMediaPart");
		links.put(PropType.Use_Related_File, PartsHelper.PART_PREFIX + "RelatedFileTabPart");
		links.put(PropType.Movie_Preview, PartsHelper.PART_PREFIX + "InfoMediaPlayerPart");
		AMPropService prefs = AMPropService.getInstance();
		MPart gallery = modelPart(PartsHelper.FILE_FAMILY + "Gallery");
		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath("/m/a.mp4");

		// All links off: showPart returns null and shows nothing.
		links.keySet().forEach(p -> prefs.setProp(p, false));
		assertEquals(List.of(), shown(() -> assertNull(service.showPart(gallery, file))));
		for(Map.Entry<PropType, String> link : links.entrySet()){
			// Exactly one switch is on in each round, so each round must show only that link's
			// part. The key's name labels a failing round.
			links.keySet().forEach(p -> prefs.setProp(p, p == link.getKey()));
			assertEquals(List.of(link.getValue()), shown(() -> service.showPart(gallery, file)), link.getKey().name());
		}
		// All on: the parts must show in the map's insertion order, which is why a LinkedHashMap
		// is used, and the part returned is the media-info one.
		links.keySet().forEach(p -> prefs.setProp(p, true));
		assertEquals(List.copyOf(links.values()), shown(() -> assertEquals(links.get(PropType.Use_MediaInfo),
				service.showPart(gallery, file).getElementId())));
		// The info part sits in the bottom stack and the player in the preview stack, so both can
		// be in sight at once.
		assertEquals(STACK + "main.bottom", modelPart(links.get(PropType.Use_MediaInfo)).getParent().getElementId());
		MPart preview = modelPart(links.get(PropType.Movie_Preview));
		assertEquals(STACK + "main.preview", preview.getParent().getElementId());

		// a result clicked in the similar-videos list plays in the preview while the list stays shown
		prefs.setProp(PropType.Use_Image_Compare, true);
		service.showPart(gallery, file);
		MPart compare = modelPart(PartsHelper.PART_PREFIX + "ImageComparePart");
		// After this call both selected-element checks must hold at once: each part stays at the
		// front of its own stack.
		service.showPart(compare, new IndexEntity());
		assertSame(compare, compare.getParent().getSelectedElement());
		assertSame(preview, preview.getParent().getSelectedElement());
	}

	@Test
	void aDisplaySwitchShowsTheListOfTheNewTypeInItsFamily(){
		// Set before showing, so a folder shown from the file gallery opens the file family's Live
		// list instead.
		AMPropService.getInstance().setProp(PropType.Media_Display_Type, MediaDisplayType.Live.name());
		MyFileFolder folder = new MyFileFolder("/m", "Movie");
		MPart files = modelPart(PartsHelper.FILE_FAMILY + "Gallery");
		assertEquals(List.of(PartsHelper.FILE_FAMILY + "Live"), shown(() -> service.showPart(files, folder)));

		// the catalogue has no live view: its gallery stays and is not hidden
		MPart titles = service.showPart(PartsHelper.DB_FAMILY + "Gallery", false);
		// The very same part comes back, so no other list took its place.
		assertSame(titles, service.showPart(titles, folder));
		h.calls.clear();
		service.hidePart(titles);
		service.hidePart(files);
		// Of the two hidePart calls, only the file list reaches the platform's hidePart; the
		// catalogue gallery is still set to render.
		assertEquals(List.of(files), h.calls("EPartService.hidePart").stream().map(a -> a[0]).toList());
		assertTrue(titles.isToBeRendered());
	}
}
