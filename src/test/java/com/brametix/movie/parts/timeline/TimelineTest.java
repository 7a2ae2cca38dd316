/*
 * Exercises the per-file timeline part with a real four-second clip made once for the class. Each
 * test gets a fresh home and harness; frames are stored through TimelineService by frame, and
 * otherTimelines adds further files with timelines to reach the count where the licence limit
 * applies. The part is fed a file selection and its list compared, by second, with what the
 * service finds for the file's id. TimelineMakeHandler and TimelineDeleteHandler run through
 * context injection, with dialog answers queued beforehand.
 */
package com.brametix.movie.parts.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.movie.parts.timeline.handlers.TimelineDeleteHandler;

/**
 * The timeline of the selected file (timelinePart): frames taken from the video, stored, shown and
 * found again; rebuilt with an interval asked by TimelineMakeHandler; limited to 20 files without a
 * licence; frames deleted from the part's popup.
 */
class TimelineTest {

	static final String PART_ID = "com.brametix.movie.partdescriptor.timelinePart";

	/**
	 * Static because the clip is made in it once, before any test, and shared by all of them.
	 */
	@TempDir
	static Path media;
	static Path clip;

	@TempDir
	Path home;
	private PartHarness h;

	@BeforeAll
	static void makeClip() throws Exception{
		// Four seconds at 320x240; the expected frame seconds in the tests follow from this
		// length.
		clip = TestClip.make(media, "clip.mp4", 4, "320x240");
	}

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
		// The handlers run against this context, so it is given the harness shell as the active
		// shell.
		h.context.set(IServiceConstants.ACTIVE_SHELL, h.shell);
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // no answers left for the next test
		h.close();
	}

	/**
	 * Inserts an Adult file record for the path; the file's doc id is later used to look its
	 * frames up.
	 */
	static MovieFileEntity stored(String path){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType("Adult");
		file.setFilePath(path);
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	/**
	 * A valid 32x24 JPEG of one colour, used as thumbnail bytes for frames and bookmarks.
	 */
	static byte[] jpg(Color color) throws IOException{
		BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 32, 24);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Stores a frame of the file at that second, as the program stores taken frames. */
	static TimelineEntity frame(MovieFileEntity file, long sec, String type) throws IOException{
		// No media id is set here; updateTimelineIndex is given the file alongside the frame.
		TimelineEntity t = new TimelineEntity();
		t.setThumbTime(sec);
		t.setTimelineType(type);
		t.setThumbImage(jpg(Color.BLUE));
		TimelineService.getInstance().updateTimelineIndex(file, t);
		return t;
	}

	/** Other library files that already have a timeline, each counting against the licence limit. */
	static void otherTimelines(int count) throws IOException{
		for(int i = 0; i < count; i++){
			frame(stored(media.resolve("other" + i + ".mp4").toString()), 1, "Auto");
		}
	}

	private TimelineGalleryPart part(){
		return h.make(TimelineGalleryPart.class, PART_ID);
	}

	private Gallery gallery(TimelineGalleryPart part){
		// The gallery is the first child of the part's root composite.
		return (Gallery) ((Composite) h.part(part).getWidget()).getChildren()[0];
	}

	private static List<Long> seconds(List<TimelineEntity> frames){
		return frames.stream().map(TimelineEntity::getThumbTime).toList();
	}

	@Test
	void selectedFileGetsFramesTakenStoredAndFoundAgain(){
		// Automatic creation on with a 1 s interval: for the 4 s clip, frames at 1, 2 and 3 s are
		// expected.
		AMPropService.getInstance().setTimelineAutoCreate(true);
		AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_GEN_SEC, 1L);
		MovieFileEntity file = stored(clip.toString());
		TimelineGalleryPart first = part();

		h.deliver(first, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));
		// Frames are taken in the background, so the test waits until all three are listed.
		h.waitFor(() -> first.getList().size() == 3);
		assertEquals(List.of(1L, 2L, 3L), seconds(first.getList()));
		assertEquals(List.of(1L, 2L, 3L), seconds(TimelineService.getInstance().search(file.getDocId())));

		// after a new start, with automatic creation off, the stored frames are shown
		TestHome.restart();
		AMPropService.getInstance().setTimelineAutoCreate(false);
		// Auto creation is off, so the three frames can only come from what was stored before the
		// restart.
		TimelineGalleryPart again = part();
		h.deliver(again, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));
		assertEquals(List.of(1L, 2L, 3L), seconds(again.getList()));

		// a file without frames leaves none of the frames of the file before
		h.deliver(again, AMPart.TOPIC_SELECTED_ENTITY, List.of(stored(media.resolve("none.mp4").toString())));
		assertEquals(List.of(), seconds(again.getList()));
	}

	@Test
	void makeHandlerRaisesAShortIntervalToTenSecondsAndRebuilds() throws Exception{
		otherTimelines(19); // with this file's, 20 files have a timeline: still allowed without a licence
		MovieFileEntity file = stored(clip.toString());
		// A frame at 2 s exists beforehand, so a result of 1 s only shows the rebuild replaced the
		// old frames.
		frame(file, 2, "Auto");
		TimelineGalleryPart part = part();
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));

		// 3 is raised to 10 by the handler; with 10 s spacing the 4 s clip yields a single frame
		// at 1 s.
		Dialogs.enter("3"); // seconds between frames
		Dialogs.pressEach("OK");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TimelineMakeHandler.class, h.context), Execute.class, h.context);
		h.waitFor(() -> seconds(part.getList()).equals(List.of(1L)));

		assertEquals(10L, AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC));
		assertEquals(List.of(1L), seconds(TimelineService.getInstance().search(file.getDocId())));
	}

	@Test
	void withoutLicenceNoTimelineIsBuiltPastTwentyFiles() throws Exception{
		otherTimelines(20); // with this file's, 21 files have a timeline
		MovieFileEntity file = stored(clip.toString());
		frame(file, 2, "Auto");
		TimelineGalleryPart part = part();
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));

		Dialogs.pressEach("OK"); // the interval, then the licence message
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TimelineMakeHandler.class, h.context), Execute.class, h.context);
		// settle runs pending UI work and joining the loading job family waits for background
		// builds, so the unchanged 2 s frame is the final state.
		h.settle();
		Job.getJobManager().join("loading_job_family", null);

		assertEquals(List.of(2L), seconds(TimelineService.getInstance().search(file.getDocId())));
		assertEquals(List.of(2L), seconds(part.getList()));
	}

	@Test
	void deleteFromThePopupRemovesTheChosenFramesOnly() throws Exception{
		MovieFileEntity file = stored(clip.toString());
		frame(file, 1, "Auto");
		frame(file, 2, "Auto");
		// Same second, different type: the delete must tell the two 2 s frames apart by type.
		frame(file, 2, "User");
		TimelineGalleryPart part = part();
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(file));
		GalleryItem[] items = gallery(part).getItems()[0].getItems();
		// In gallery order the 2 s Auto frame comes second, after 1 s Auto and before 2 s User.
		GalleryItem autoAt2 = items[1];

		h.context.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {autoAt2});
		Dialogs.pressEach("Yes");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TimelineDeleteHandler.class, h.context), Execute.class, h.context);
		// The handler posts the deleted entity; the test delivers that post to the part by hand.
		List<Object> deleted = h.broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM");
		assertEquals(List.of(autoAt2.getData()), deleted);
		h.deliver(part, "TOPIC_BRAMETIX/DELETED_ENTITYITEM", deleted.get(0));

		List<TimelineEntity> left = TimelineService.getInstance().search(file.getDocId());
		assertEquals(List.of("1 Auto", "2 User"), left.stream().map(t -> t.getThumbTime() + " " + t.getTimelineType()).toList());
		// The gallery drops from three items to two.
		assertEquals(2, gallery(part).getItems()[0].getItemCount());
	}
}
