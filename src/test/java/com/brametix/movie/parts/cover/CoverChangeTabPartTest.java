/*
 * Follows a cover change from start to end. A random-noise JPEG goes into a folder recorded as the
 * recent folder location, a movie file row is inserted, and CoverChangeTabPart is made.
 * CoverLocalChangeHandler, given a gallery tile holding the file as its selection, tells the part
 * which file to change. A confirmed double click on the listed picture then writes the sibling
 * JPEG, stores the cover, posts a refresh and shows a notice shell.
 */
package com.brametix.movie.parts.cover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.CoverLocalChangeHandler;

/**
 * Changing a file's cover from the file popup: the cover part lists the pictures of the last picture
 * folder, and a double click on one, confirmed, makes it the file's cover (stored, written as
 * &lt;file&gt;.jpg, the gallery told).
 */
class CoverChangeTabPartTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // answers no more dialogs
		h.close();
	}

	@Test
	void doubleClickedLocalPictureBecomesTheChosenFilesCover() throws Exception{
		Path pictures = Files.createDirectories(media.resolve("pictures"));
		// Noise from a seeded Random gives a real 300x200 JPEG with the same content on every run.
		BufferedImage noise = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for(int x = 0; x < 300; x++){
			for(int y = 0; y < 200; y++){
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(noise, "jpg", pictures.resolve("poster.jpg").toFile());
		// The part lists the pictures of the folder in this property; with one picture there, one
		// tile is expected.
		AMPropService.getInstance().setProp(PropType.Recent_Folder_Location, pictures.toString());
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Movie.name());
		// Ten zero bytes will do because only the path is used: the cover is written beside it,
		// harbor.mp4 giving harbor.jpg.
		file.setFilePath(Files.write(media.resolve("harbor.mp4"), new byte[10]).toString());
		AMDB.getMediaFileDB().insertMediaFile(file);

		CoverChangeTabPart part = h.make(CoverChangeTabPart.class, PartsHelper.PART_PREFIX + "CoverChangeTabPart");
		// The part's only gallery; its first group holds the single picture.
		Gallery gallery = PartHarness.find(h.part(part).getWidget(), Gallery.class).get(0);
		assertEquals(1, gallery.getItem(0).getItemCount());

		// A separate gallery on the harness shell holds one tile whose data is the file, the shape
		// of selection the handler reads.
		Gallery files = new Gallery(h.shell, SWT.MULTI);
		GalleryItem item = new GalleryItem(new GalleryItem(files, SWT.NONE), SWT.NONE);
		item.setData(file);
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {item});
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(CoverLocalChangeHandler.class, c), Execute.class, c);
		// The handler has handed the selected file to the part.
		assertEquals(file, part.getMovieFileEntity());

		Dialogs.pressEach("Yes");
		// A click count of 2 makes it a double click, and the queued Yes answers the confirmation.
		PartHarness.click(gallery, gallery.getItem(0).getItem(0), 2);

		assertTrue(Files.size(media.resolve("harbor.jpg")) > 0);
		assertNotNull(AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getCover());
		// The refresh topic carries the same file entity, the one whose tile must be redrawn.
		assertEquals(file, h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").get(0));
		// the notice in the corner (closed here rather than after its 4 seconds)
		h.waitFor(() -> notice() != null);
		notice().dispose();
	}

	/**
	 * Searches every shell of the display for a label beginning with the notice text and returns
	 * null while none is shown.
	 */
	private Shell notice(){
		for(Shell shell : h.display.getShells()){
			if(PartHarness.find(shell, Label.class).stream().anyMatch(l -> l.getText().startsWith("커버 이미지가 적용되었습니다"))){
				return shell;
			}
		}
		return null;
	}

}
