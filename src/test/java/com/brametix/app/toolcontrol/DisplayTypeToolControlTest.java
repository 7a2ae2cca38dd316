/*
 * Runs the gallery part and the display-type tool control in the PartHarness against a temporary
 * folder that holds two files. The test fills the gallery, picks Table in the combo, feeds the
 * posted display type back to the gallery by hand, and inspects the recorded show and hide calls.
 * It then builds the table part that the show call asked for and hands it the reposted folder.
 * Finally it hides the table and checks that switching back posts nothing and leaves the table
 * rendered.
 */
package com.brametix.app.toolcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.movie.parts.moviefile.MovieFileTablePart;

/**
 * Switching the files view from the gallery to the table: the choice is stored and posted, the table
 * opens next to the gallery with the same folder and the gallery hides.
 */
class DisplayTypeToolControlTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@AfterEach
	void tearDown(){
		h.close();
	}

	@Test
	void choosingTableShowsTheGalleryFolderInTheTable() throws Exception{
		TestHome.use(home);
		Path folder = Files.createDirectories(media.resolve("Clips"));
		// The files hold text, not video, yet the gallery is expected to list both.
		Files.writeString(folder.resolve("a.mp4"), "video");
		Files.writeString(folder.resolve("b.mp4"), "video");
		h = new PartHarness();
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(folder.toString(), "Movie")));
		h.waitFor(() -> gallery.getList().size() == 2);

		// A null element id makes the control without a part of its own, so its combo is looked up
		// from the harness shell.
		h.make(DisplayTypeToolControl.class, null);
		Combo combo = PartHarness.find(h.shell, Combo.class).get(0);
		// The combo index is taken to be the enum ordinal, so the combo items must follow
		// MediaDisplayType's order.
		combo.select(MediaDisplayType.Table.ordinal());
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals(MediaDisplayType.Table, AMPropService.getInstance().getMediaDisplayType());
		assertEquals(List.of(MediaDisplayType.Table), h.broker.payloads(DisplayTypeToolControl.TOPIC));

		h.calls.clear();
		// Clearing first leaves only this switch's calls in the record; the gallery then gets the
		// new type as the broker would deliver it.
		h.deliver(gallery, DisplayTypeToolControl.TOPIC, MediaDisplayType.Table);
		MPart galleryPart = h.part(gallery);
		MPart tablePart = (MPart) h.calls("EPartService.showPart").get(0)[0];
		assertEquals(PartsHelper.FILE_FAMILY + "Table", tablePart.getElementId());
		// The table is placed in the same container as the gallery.
		assertEquals(galleryPart.getParent(), tablePart.getParent());
		assertEquals(List.of(galleryPart), h.calls("EPartService.hidePart").stream().map(a -> a[0]).toList());

		MovieFileTablePart table = h.make(MovieFileTablePart.class, tablePart.getElementId());
		// The folder reposted on the switch is the first selection payload; it is handed on to the
		// new table.
		Object reposted = h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY).get(0);
		h.deliver(table, AMPart.TOPIC_SELECTED_ENTITY, reposted);
		h.waitFor(() -> table.getList().size() == 2);
		// The table part takes the folder's name as its label.
		assertEquals("Clips", tablePart.getLabel());

		// behind another part of its stack (an "[ALL]" catalogue view) the table takes no part in a switch
		((Control) tablePart.getWidget()).setVisible(false);
		// Cleared so that an empty payload list proves the hidden table posted nothing.
		h.broker.posted.clear();
		h.deliver(table, DisplayTypeToolControl.TOPIC, MediaDisplayType.Gallery);
		assertEquals(List.of(), h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY));
		// The switch leaves the hidden table rendered.
		assertTrue(tablePart.isToBeRendered());
	}
}
