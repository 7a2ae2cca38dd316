/*
 * Tests the folder timeline builder and the timeline store optimiser. The test watches every shell
 * that opens and counts the frames left in TimelineService. A display-wide Show filter records
 * each shell's title in order, so the asserts can name exactly which dialogs appeared. Files are
 * stored in the media file DB and frames are written straight through TimelineService. After a
 * handler runs, the test either joins all jobs or relies on the handler's dialog to drive the
 * event loop, then searches frames by document id.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;

/**
 * Timelines of many files: building them for a folder needs a licence; optimising the store removes the
 * frames (bookmarks too) of files that are gone and keeps the others.
 */
class TimelineJobsTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	/**
	 * Shell titles in the order their Show events arrived; dialogShown fills it and tests assert
	 * on it.
	 */
	private final List<String> dialogs = new ArrayList<>();
	/**
	 * Any Shell shown on the display adds its title, including the message boxes answered through
	 * Dialogs.
	 */
	private final Listener dialogShown = e -> {
		if(e.widget instanceof Shell s){
			dialogs.add(s.getText());
		}
	};
	private PartHarness h;
	private Display display;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
		// Gives handlers that need an active part a freshly created empty part model.
		h.context.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		display = h.display;
		// A display filter sees Show events for every widget before the widget's own listeners do.
		display.addFilter(SWT.Show, dialogShown);
	}

	@AfterEach
	void tearDown(){
		// Calling with no answers clears the queue, so leftover answers cannot close the next
		// test's dialogs.
		Dialogs.pressEach(); // no answers left for the next test
		// The filter is removed first, so shells shown while the harness closes are not recorded.
		display.removeFilter(SWT.Show, dialogShown);
		h.close();
	}

	/**
	 * Stores a row with media type "Adult" for the path; the file need not exist on disk, which is
	 * how the "gone" case is made.
	 */
	private MovieFileEntity stored(Path path){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType("Adult");
		file.setFilePath(path.toString());
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	/**
	 * Writes one frame at sec seconds with a one-byte image; the entity need not be stored as a
	 * file, as the "left" case shows.
	 */
	private static void frame(MovieFileEntity file, long sec, String type){
		TimelineEntity t = new TimelineEntity();
		t.setThumbTime(sec);
		t.setTimelineType(type);
		t.setThumbImage(new byte[] {1});
		TimelineService.getInstance().updateTimelineIndex(file, t);
	}

	private void run(Class<?> handler){
		// Runs the handler straight in the harness's root context, where the active part and
		// selection were set.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, h.context), Execute.class, h.context);
	}

	/** Presses the button with this label in the shell, as the user clicks it. */
	private static boolean press(Composite parent, String label){
		// Searches depth first: a button in this composite is checked before any later sibling
		// composite, and the first match ends the search.
		for(Control child : parent.getChildren()){
			if(child instanceof Button b && label.equals(b.getText())){
				// notifyListeners runs the Selection listeners at once, with no mouse event
				// needed.
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if(child instanceof Composite c && press(c, label)){
				return true;
			}
		}
		return false;
	}

	@Test
	void folderTimelinesAreRefusedWithoutLicence() throws Exception{
		MovieFileEntity file = stored(TestClip.make(media, "clip.mp4", 2, "160x120"));
		h.context.set(IServiceConstants.ACTIVE_SELECTION, List.of(new MyFileFolder(media.toString(), "Adult")));

		Dialogs.pressEach("OK", "진행"); // the licence message; were the gate open, the interval dialog
		run(AllTimelineCreateHandler.class);
		// join(null, null) waits for every job in the manager, so anything the handler scheduled
		// has finished before the asserts.
		Job.getJobManager().join(null, null);

		// Exactly one title was recorded, so only the licence message opened and no later dialog
		// did.
		assertEquals(List.of("기능 제한"), dialogs);
		assertTrue(TimelineService.getInstance().search(file.getDocId()).isEmpty());
	}

	@Test
	void optimisingRemovesFramesOfFilesThatAreGone() throws Exception{
		// kept is written to disk, gone is stored but never written, and left has a doc id but is
		// never stored as a file.
		MovieFileEntity kept = stored(Files.writeString(media.resolve("kept.mp4"), "video"));
		MovieFileEntity gone = stored(media.resolve("gone.mp4"));
		MovieFileEntity left = new MovieFileEntity();
		left.setFilePath(media.resolve("left the library.mp4").toString());
		left.setDocId("left-the-library");
		// kept gets one "Auto" and one "User" frame, and both must survive the optimise.
		frame(kept, 1, "Auto");
		frame(kept, 5, "User");
		frame(gone, 7, "User");
		frame(left, 9, "User");

		Dialogs.pressEach("Yes", "OK"); // "optimise?", then "done"
		// Queued before run, so it executes on a later pass of the event loop, while the
		// management dialog is expected to be open.
		display.asyncExec(() -> {
			for(Shell s : display.getShells()){
				// The close button is pressed only if the optimise button was found; the queued
				// Yes and OK answer the messages shown in between.
				if("타임라인 관리".equals(s.getText()) && press(s, "타임라인 최적화 하기")){
					press(s, "닫기");
				}
			}
		});
		run(TimelineManageHandler.class);

		assertTrue(dialogs.contains("완료"), dialogs.toString());
		// Both frames of kept, at 1 and 5 seconds, remain: 2.
		assertEquals(2, TimelineService.getInstance().search(kept.getDocId()).size());
		assertTrue(TimelineService.getInstance().search(gone.getDocId()).isEmpty());
		// A file that was never stored in the library loses its frames as well.
		assertTrue(TimelineService.getInstance().search(left.getDocId()).isEmpty());
	}
}
