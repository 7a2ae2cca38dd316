/*
 * Checks the bookmark part of the main perspective end to end through the harness. Bookmarks are
 * stored through TimelineService, the part is located in the window model, then fed a folder
 * selection, an add event and a delete handler's result in turn. Only bookmarks of the current
 * media type are expected, listed by second in ascending order. The delete handler runs in a child
 * context holding the chosen item as selection and posts the removed bookmark, which the test
 * delivers to the part and also checks against the stored list.
 */
package com.brametix.movie.parts.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.timeline.handlers.TimelineDeleteHandler;

/**
 * The user's timeline bookmarks, a part of the main perspective: stored from the player's "add to
 * timeline", listed for the current media type when a folder is chosen or a bookmark is added, and
 * deleted from the part's popup.
 */
class MyTimelineGalleryPartTest {

	private static final String PART_ID = "com.brametix.movie.partdescriptor.MyTimelineGalleryPart";

	@TempDir
	Path home;
	private PartHarness h;

	@AfterEach
	void tearDown(){
		Dialogs.pressEach();
		h.close();
	}

	/** A bookmark at that second, stored as the player's "add to timeline" stores it. */
	private static TimelineEntity bookmark(MovieFileEntity file, long sec) throws Exception{
		TimelineEntity t = new TimelineEntity();
		t.setTimelineType("User");
		t.setMediaId(file.getDocId());
		t.setMediaType(file.getMediaType());
		t.setThumbImage(TimelineTest.jpg(Color.RED));
		t.setThumbTime(sec);
		TimelineService.getInstance().updateTimelineIndex(file, t);
		return t;
	}

	private static List<Long> shown(Gallery gallery){
		// Thumb seconds of the first group's items, in gallery order.
		return Arrays.stream(gallery.getItems()[0].getItems()).map(i -> ((TimelineEntity) i.getData()).getThumbTime()).toList();
	}

	@Test
	void bookmarksOfTheMediaTypeAreShownAddedAndDeleted() throws Exception{
		// Home and media type are set before the harness is built, so the part starts under Adult.
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		MovieFileEntity adult = TimelineTest.stored(Files.write(home.resolve("a.mp4"), new byte[10]).toString());
		MovieFileEntity movie = TimelineTest.stored(Files.write(home.resolve("m.mp4"), new byte[10]).toString());
		// Only the in-memory entity changes after it was stored as Adult, so the bookmark made
		// from it is tagged Movie.
		movie.setMediaType("Movie");
		bookmark(adult, 62);
		bookmark(movie, 5); // another media type: not shown
		// the main perspective holds the part from the start
		MPart placed = (MPart) h.context.get(EModelService.class).find(PART_ID, h.window);
		// The part sits in the main window's bottom stack from the start, and make must return
		// that same model element rather than a new one.
		assertEquals("com.brametix.app.partstack.main.bottom", placed.getParent().getElementId());
		MyTimelineGalleryPart part = h.make(MyTimelineGalleryPart.class, PART_ID);
		assertSame(placed, h.part(part));
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);

		// A folder selection of type Adult is what makes the part list its bookmarks.
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(home.toString(), "Adult")));
		assertEquals(List.of(62L), shown(gallery));
		h.deliver(part, "TOPIC_BRAMETIX/TIMELINE_ADD", bookmark(adult, 7));
		// The added 7 s bookmark comes before 62 s, so the list is kept in time order rather than
		// insertion order.
		assertEquals(List.of(7L, 62L), shown(gallery));

		GalleryItem at62 = gallery.getItems()[0].getItems()[1];
		// A child context holds the selection so it stays out of the harness's root context.
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {at62});
		Dialogs.pressEach("Yes");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TimelineDeleteHandler.class, c), Execute.class, c);
		// The handler's post is taken from the broker and delivered to the part by hand.
		h.deliver(part, "TOPIC_BRAMETIX/DELETED_ENTITYITEM", h.broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM").get(0));
		assertEquals(List.of(7L), shown(gallery));
		// The store has lost the 62 s bookmark too, matching the gallery.
		assertEquals(List.of(7L), TimelineService.getInstance().getUserTimelineList("Adult", 1).stream().map(TimelineEntity::getThumbTime).toList());
	}
}
