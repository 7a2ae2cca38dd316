/*
 * Checks renaming and deleting a stored library file against a temporary home and media folder.
 * stored() writes a video with a subtitle of the same base name and stores the video's row under
 * its canonical path. Rename calls FileManualReNameHandler.renameFile directly with a recording
 * Broker. Delete runs DeleteHandler through injection with a gallery selection, pumps the display
 * until the deleted event arrives, then joins all jobs before checking disk, trash and database.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Broker;
import com.brametix.Dialogs;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * Renaming and deleting a library file from its popup menu: the files on disk and the stored rows follow.
 */
class FileJobsTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	private Shell shell;
	/**
	 * Records published payloads per topic; handed to the handlers so the tests can count their
	 * events.
	 */
	private final Broker broker = new Broker();

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// user.home points at the temp home, so the trashed file lands under it, where the delete
		// test looks.
		System.setProperty("user.home", home.toString());
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		// A real shell on the default display, which the gallery widgets and the UISynchronize
		// below run on.
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown(){
		shell.dispose();
	}

	private MovieFileEntity stored(String name) throws Exception{
		// A subtitle with the same base name lets the tests check that companion files follow the
		// video.
		Path video = Files.writeString(media.resolve(name + ".mp4"), "video");
		Files.writeString(media.resolve(name + ".srt"), "subtitle");
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		// Canonical path, because the lookups after a rename are made with canonical paths.
		file.setFilePath(video.toFile().getCanonicalPath());
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	@Test
	void renameMovesFilesAndRowAndReadsThePartNumber() throws Exception{
		// "abc123 some title" becomes "ABC-123 Some Title", and the part number read from the new
		// name is "ABC-123".
		MovieFileEntity file = stored("abc123 some title");
		// Answers the rename confirmation.
		Dialogs.pressEach("Yes");
		FileManualReNameHandler.renameFile(file, "ABC-123 Some Title", broker);

		assertTrue(Files.exists(media.resolve("ABC-123 Some Title.mp4")));
		assertTrue(Files.exists(media.resolve("ABC-123 Some Title.srt")));
		assertFalse(Files.exists(media.resolve("abc123 some title.mp4")));
		String newPath = media.resolve("ABC-123 Some Title.mp4").toFile().getCanonicalPath();
		MovieFileEntity row = AMDB.getMovieFileDB().getMovieFile(newPath);
		assertNotNull(row);
		assertEquals("ABC-123", row.getPartNo());
		// No row is left under the old canonical path.
		assertNull(AMDB.getMovieFileDB().getMovieFile(new File(media.toFile(), "abc123 some title.mp4").getCanonicalPath()));
		assertEquals(1, broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").size());
	}

	@Test
	void declinedRenameChangesNothing() throws Exception{
		MovieFileEntity file = stored("keep me");
		// Declining the confirmation must leave both the file and its row under the old path.
		Dialogs.pressEach("No");
		FileManualReNameHandler.renameFile(file, "changed", broker);
		assertTrue(Files.exists(media.resolve("keep me.mp4")));
		assertNotNull(AMDB.getMovieFileDB().getMovieFile(file.getFilePath()));
	}

	@Test
	void deleteFromGalleryTrashesFilesAndRow() throws Exception{
		MovieFileEntity file = stored("XYZ-001 to delete");
		// One group holding one item whose data is the file, the shape the handler reads from the
		// selection.
		Gallery gallery = new Gallery(shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		GalleryItem item = new GalleryItem(group, SWT.NONE);
		item.setData(file);

		IEclipseContext context = EclipseContextFactory.create();
		context.set(Shell.class, shell);
		context.set(IEventBroker.class, broker);
		// Runs everything on the default display; showBusyWhile runs the work directly and
		// dispatchEvents pumps a single event.
		context.set(UISynchronize.class, new UISynchronize(){
			@Override
			public void syncExec(Runnable runnable){
				Display.getDefault().syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable){
				Display.getDefault().asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread){
				return Display.getDefault().getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable){
				runnable.run();
			}

			@Override
			protected boolean dispatchEvents(){
				return Display.getDefault().readAndDispatch();
			}
		});
		// The selection is an array of gallery items, as the gallery's popup supplies it.
		context.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {item});
		Object handler = ContextInjectionFactory.make(DeleteHandler.class, context);
		Dialogs.pressEach("Yes");
		ContextInjectionFactory.invoke(handler, org.eclipse.e4.core.di.annotations.Execute.class, context);
		// Pumps the display for up to 20 seconds until the deleted event arrives, so any work the
		// handler hands to the display thread can run.
		long until = System.currentTimeMillis() + 20000;
		while(broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM").isEmpty() && System.currentTimeMillis() < until){
			if(!Display.getDefault().readAndDispatch()){
				// Sleeps briefly when no event is waiting rather than spinning.
				Thread.sleep(20);
			}
		}
		// Null family waits for every job to finish, so file moves and row removal are done before
		// the asserts.
		Job.getJobManager().join(null, null);

		assertEquals(1, broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM").size());
		assertFalse(Files.exists(media.resolve("XYZ-001 to delete.mp4")));
		assertFalse(Files.exists(media.resolve("XYZ-001 to delete.srt")));
		// Deleting moves the video into the freedesktop trash under the temp home instead of
		// removing it outright.
		assertTrue(Files.exists(home.resolve(".local/share/Trash/files/XYZ-001 to delete.mp4")));
		assertNull(AMDB.getMovieFileDB().getMovieFile(file.getFilePath()));
	}
}
