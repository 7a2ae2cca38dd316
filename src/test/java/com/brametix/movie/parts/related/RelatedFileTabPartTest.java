/*
 * Stores three files, makes the related-files part and selects one of them, then checks the list
 * on each tab and playback on a double click. The first tab lists files sharing the ABC prefix and
 * the second lists files of the same first actor; on both the chosen file comes after the other
 * match. The double click is checked through the harness's record of handler service calls.
 */
package com.brametix.movie.parts.related;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.AMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * The related files of the chosen file: the part-number tab lists the files of the same series (number
 * prefix), the actor tab the files of its first actor; a double click plays the file.
 */
class RelatedFileTabPartTest {

	@TempDir
	Path home;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private MovieFileEntity file(String partNo, String actor){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		// Each path is the part number plus .mp4 under home.
		file.setFilePath(home.resolve(partNo + ".mp4").toString());
		file.setPartNo(partNo);
		file.setEntName(AMJsonHelper.toJson(List.of(actor)));
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	private static List<String> partNos(RelatedFileTabPart part){
		return part.getList().stream().map(MovieFileEntity::getPartNo).toList();
	}

	@Test
	void filesOfTheSameSeriesAndActorAreListedAndADoubleClickPlays(){
		MovieFileEntity chosen = file("ABC-001", "Anna Bell");
		file("ABC-002", "Lily Rose");
		file("XYZ-009", "Anna Bell");
		RelatedFileTabPart part = h.make(RelatedFileTabPart.class, AMPartService.RELATED_FILE_PART);
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(chosen));
		// ABC-002 shares the prefix though its actor differs, XYZ-009 is left out, and the chosen
		// file is listed after the other match.
		assertEquals(List.of("ABC-002", "ABC-001"), partNos(part));

		CTabFolder tabs = part.getTabFolder();
		// CTabFolder.setSelection fires no event, so Selection is notified by hand to make the
		// part load the actor tab.
		tabs.setSelection(1);
		tabs.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("XYZ-009", "ABC-001"), partNos(part));

		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		// getItem(0).getItem(0) is the first file of the first group; a click count of 2 makes a
		// double click, which must reach executeHandler exactly once.
		PartHarness.click(gallery, gallery.getItem(0).getItem(0), 2);
		assertEquals(1, h.calls("EHandlerService.executeHandler").size());
	}

}
