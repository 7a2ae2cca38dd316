/*
 * Tests the reset and frame-picking image handlers from the file popup, and reads the stored row
 * back afterwards to see what each handler saved. Each test gets a fresh home, a harness and one
 * stored file with a known thumbnail and a known cover. run wraps that file in a one-item gallery
 * selection and sets the image-type parameter in a child context. It then calls the handler's
 * @Execute synchronously. Dialog answers must be queued before run, because the handler opens its
 * dialogs while it is executing.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;

/** The file popup's thumbnail items: reset the cover or the thumbnail; picking a frame needs a licence. */
class ThumbJobsTest {

	/**
	 * Directory for this test, passed to TestHome.use before the harness is built.
	 */
	@TempDir
	Path home;
	PartHarness h;
	MovieFileEntity file;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
		file = new MovieFileEntity();
		file.setFilePath(home.resolve("a.mp4").toString());
		// The thumbnail and cover hold different bytes, so an assert can tell which image a reset
		// touched.
		file.setThumb(new byte[] {1, 2, 3});
		file.setCover(new byte[] {4, 5, 6});
		// The row is inserted through the media file DB but read back through the movie file DB in
		// row().
		AMDB.getMediaFileDB().insertMediaFile(file);
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * Looks the row up again by path instead of trusting the in-memory entity, so asserts see what
	 * the handler saved.
	 */
	private MovieFileEntity row(){
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
	}

	private void run(Class<?> handler, String imageType){
		// A selectable item sits under a group item inside the gallery, so the item is built two
		// levels deep.
		GalleryItem item = new GalleryItem(new GalleryItem(new Gallery(h.shell, SWT.NONE), SWT.NONE), SWT.NONE);
		item.setData(file);
		IEclipseContext context = h.context.createChild();
		// The file popup handlers receive their selection as a GalleryItem array, with the entity
		// in each item's data.
		context.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {item});
		// The handler reads the image type from this context key; the frame-picking test passes
		// null.
		context.set("com.brametix.movie.commandparameter.ImageType", imageType);
		// make builds the handler with injection from the child context, and invoke runs its
		// @Execute method before returning.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, context), Execute.class, context);
	}

	@Test
	void resetClearsOnlyTheChosenImage(){
		run(ImageResetHandler.class, "Thumbnail");
		assertNull(row().getThumb());
		assertArrayEquals(new byte[] {4, 5, 6}, row().getCover());

		run(ImageResetHandler.class, "Cover");
		assertNull(row().getCover());
		// Each reset posts one refresh, so the two runs leave 2 payloads.
		assertEquals(2, h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").size());
	}

	@Test
	void pickingAFrameIsRefusedWithoutLicence(){
		Dialogs.pressEach("OK", "\uc801\uc6a9");
		run(ThumbChangeHandler.class, null);
		// Lets pending UI work run, such as the licence dialog being answered, before the asserts.
		h.settle();
		// The thumbnail still holds the bytes from setUp, and nothing at all was posted on the
		// broker.
		assertArrayEquals(new byte[] {1, 2, 3}, row().getThumb());
		assertTrue(h.broker.posted.isEmpty());
	}
}
