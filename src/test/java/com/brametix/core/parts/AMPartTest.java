package com.brametix.core.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;

/**
 * Which chosen entities (topic SELECTED_ENTITY_ITEM) a part is handed: list parts take containers only,
 * other parts items too; fixed parts, a part's own posts and mixed lists are kept out; a hidden part gets
 * the latest selection when it comes to the top, unless it is shown for an entity that is handed on right
 * after (display switch, folder tree); a part made after it gets it unless it is handed another.
 */
class AMPartTest {

	private static final String GALLERY = PartsHelper.FILE_FAMILY + "Gallery";
	private static final String INFO = PartsHelper.PART_PREFIX + "InfoMediaPart";

	@TempDir
	Path home;
	private PartHarness h;

	/** A part that keeps what it is handed. */
	public static class Recorder extends AMPart<Object> {
		final List<List<Object>> got = new ArrayList<>();

		@Override
		protected void receiveSelectedEntity(List<Object> entityList){
			got.add(entityList);
		}
	}

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private void select(Object part, Object data){
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, data);
	}

	private static MovieFileEntity file(String path){
		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath(path);
		return file;
	}

	@Test
	void partsTakeListsOfOneKindAndListPartsNoItems(){
		Recorder list = h.make(Recorder.class, GALLERY);
		Recorder detail = h.make(Recorder.class, INFO);
		MyFileFolder folder = new MyFileFolder("/m/a", "Movie");
		MovieFileEntity file = file("/m/a/x.mp4");

		for(Object data : List.of(List.of(folder), List.of(file), file, List.of(folder, new ActorEntity()), List.of(),
				List.of("text"), "text")){
			select(list, data);
			select(detail, data);
		}
		assertEquals(List.of(List.of(folder)), list.got);
		assertEquals(List.of(List.of(folder), List.of(file), List.of(file)), detail.got);
	}

	@Test
	void fixedPartsAndTheSenderGetNothingAndKeptEntitiesOnlyReachSubParts(){
		Recorder fixed = h.make(Recorder.class, GALLERY);
		PartsHelper.setFixedPart(h.part(fixed));
		Recorder detail = h.make(Recorder.class, INFO);
		Recorder sub = h.make(Recorder.class, PartsHelper.PART_PREFIX + "RelatedFileTabPart");
		PartsHelper.markSupportSubPart(h.part(sub));

		select(fixed, List.of(new MyFileFolder("/m/a", "Movie")));
		MovieFileEntity own = file("/m/a/x.mp4");
		own.setEventPartId(INFO);
		select(detail, List.of(own));
		assertTrue(fixed.got.isEmpty());
		assertTrue(detail.got.isEmpty());

		MovieFileEntity kept = file("/m/a/y.mp4");
		PartsHelper.markKeptEntity(kept, h.part(fixed));
		select(detail, kept);
		select(sub, kept);
		assertTrue(detail.got.isEmpty());
		assertEquals(List.of(List.of(kept)), sub.got);
	}

	@Test
	void aHiddenPartGetsTheLatestSelectionWhenBroughtToTheTop(){
		Recorder part = h.make(Recorder.class, GALLERY);
		Control widget = (Control) h.part(part).getWidget();
		widget.setVisible(false);
		MyFileFolder first = new MyFileFolder("/m/a", "Movie");
		MyFileFolder latest = new MyFileFolder("/m/b", "Movie");
		select(part, List.of(first));
		select(part, List.of(latest));
		h.settle();
		assertTrue(part.got.isEmpty());

		widget.setVisible(true);
		part.amPartBroughtToTop(null);
		h.waitFor(() -> !part.got.isEmpty());
		part.amPartStackChanged(null);
		h.settle();
		assertEquals(List.of(List.of(latest)), part.got);
	}

	@Test
	void aHiddenListShownForAnEntityTakesTheEntityHandedOnOnce(){
		Recorder gallery = h.make(Recorder.class, GALLERY);
		Recorder table = h.make(Recorder.class, PartsHelper.FILE_FAMILY + "Table");
		Control widget = (Control) h.part(gallery).getWidget();
		widget.setVisible(false);
		MyFileFolder folder = new MyFileFolder("/m/a", "Movie");
		select(gallery, List.of(folder));
		AMPropService.getInstance().setProp(PropType.Media_Display_Type, MediaDisplayType.Gallery.name());

		// as MovieFileTablePart.getEvent(MediaDisplayType): show the list of the new type, then post the entity
		h.context.get(IAMPartService.class).showPart(h.part(table), folder);
		widget.setVisible(true);
		gallery.amPartBroughtToTop(null);
		h.settle();
		select(gallery, folder);

		// as FolderTreePart.folderSelected: the list of the current type is shown for the chosen folder, which is then posted
		widget.setVisible(false);
		select(gallery, List.of(new MyFileFolder("/m/b", "Movie")));
		MyFileFolder chosen = new MyFileFolder("/m/c", "Adult");
		h.context.get(IAMPartService.class).showPart(null, chosen, false);
		widget.setVisible(true);
		gallery.amPartBroughtToTop(null);
		h.settle();
		select(gallery, chosen);
		assertEquals(List.of(List.of(folder), List.of(chosen)), gallery.got);
	}

	@Test
	void aPartMadeAfterTheSelectionGetsItUnlessItIsHandedAnother(){
		MovieFileEntity file = file("/m/a/x.mp4");
		select(h.make(Recorder.class, GALLERY), List.of(file));
		Recorder detail = h.make(Recorder.class, INFO);
		Recorder list = h.make(Recorder.class, PartsHelper.FILE_FAMILY + "Table");
		Recorder handed = h.make(Recorder.class, PartsHelper.PART_PREFIX + "FileInfoPart");
		handed.amPartBroughtToTop(null); // as the workbench shows it
		h.settle();
		MovieFileEntity other = file("/m/a/y.mp4");
		select(handed, List.of(other)); // posted along with showing it

		h.waitFor(() -> h.broker.payloads(AMPart.TOPIC_HAND_OVER).size() == 2);
		h.broker.payloads(AMPart.TOPIC_HAND_OVER).forEach(part -> h.deliver(part, AMPart.TOPIC_HAND_OVER, part));
		assertEquals(List.of(List.of(file)), detail.got);
		assertTrue(list.got.isEmpty());
		assertEquals(List.of(List.of(other)), handed.got);
	}
}
