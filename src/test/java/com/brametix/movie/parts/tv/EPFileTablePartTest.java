/*
 * Checks the TV-series flow: with media type TV and TV grouping on, three files named as episodes
 * of one series appear as a single entry in the file gallery. Clicking that entry must ask for the
 * episode table part and post the group, which the test hands to a harness-made EPFileTablePart.
 * The episode table must then list the three files by name and carry the file-list label prefix.
 */
package com.brametix.movie.parts.tv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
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
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;

/**
 * The episode list of a TV series: choosing the grouped series in the file gallery opens the episode
 * table, which lists the episodes of the group.
 */
class EPFileTablePartTest {

	static final String EP_PART = PartsHelper.PART_PREFIX + "EPFileTablePart";

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.TV.name());
		// With grouping on, the three episode files collapse into one gallery entry, which the
		// wait for a list size of 1 relies on.
		AMPropService.getInstance().setProp(PropType.Grouping_TV, true);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	@Test
	void chosenSeriesOpensTheTableOfItsEpisodes() throws Exception{
		Path folder = Files.createDirectories(media.resolve("Drama"));
		// Tiny 10-byte files whose names differ only in the episode number.
		for(String name : List.of("Blue Coast E01.mp4", "Blue Coast E02.mp4", "Blue Coast E03.mp4")){
			Files.write(folder.resolve(name), new byte[10]);
		}
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(folder.toString(), "TV")));
		// The gallery loads the folder in the background, so the test waits for the grouped entry.
		h.waitFor(() -> gallery.getList().size() == 1);
		Gallery widget = PartHarness.find(h.part(gallery).getWidget(), Gallery.class).get(0);
		GalleryItem series = widget.getItem(0).getItem(0);
		PartHarness.click(widget, series, 1);

		// The click must have asked for the episode part by its id.
		assertTrue(h.calls("EPartService.showPart").stream().anyMatch(a -> EP_PART.equals(((MPart) a[0]).getElementId())));
		EPFileTablePart episodes = h.make(EPFileTablePart.class, EP_PART);
		List<Object> posted = h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY);
		// The last post on the selection topic is the one the click made.
		h.deliver(episodes, AMPart.TOPIC_SELECTED_ENTITY, posted.get(posted.size() - 1));

		// Names come without extension and are compared sorted, so the table's order does not
		// matter.
		List<String> names = episodes.getList().stream().map(f -> ((MovieFileEntity) f).getFileName()).sorted().toList();
		assertEquals(List.of("Blue Coast E01", "Blue Coast E02", "Blue Coast E03"), names);
		// The actual label is given as the failure message.
		assertTrue(h.part(episodes).getLabel().startsWith("[파일 리스트] "), h.part(episodes).getLabel());
	}

}
