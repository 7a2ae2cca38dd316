package com.brametix.movie.parts.imagecompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.handlers.ImageReIndexHandler;

/**
 * Similar videos of the selected file (ImageComparePart): once ImageReIndexHandler has indexed the
 * files' thumbnails, the near-same picture comes first with a high score, a different one far below,
 * and files of another media type and the file itself are not listed. Its thumbnails serve the
 * duplicate tests too.
 */
public class SimilarImagesTest {

	@TempDir
	Path home;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // no answers left for the next test
		h.close();
	}

	/** A thumbnail: a gradient with a disc and a bar, brightened by the factor. */
	public static byte[] thumb(Color back, Color front, float brightness) throws IOException{
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, back, 160, 120, front));
		g.fillRect(0, 0, 160, 120);
		g.setColor(front);
		g.fillOval(20, 20, 60, 60);
		g.setColor(back.darker());
		g.fillRect(90, 30, 50, 70);
		g.dispose();
		new RescaleOp(brightness, 0, null).filter(image, image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A library file whose thumbnail is set as the thumbnail handlers set it. */
	public static MovieFileEntity file(String name, String mediaType, byte[] thumb){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(mediaType);
		file.setFilePath("/media/" + name + ".mp4");
		AMDB.getMediaFileDB().insertMediaFile(file);
		file.setThumb(thumb);
		AMDB.getMovieFileDB().updateMovieInfoByMovieFile(file);
		return file;
	}

	@Test
	void indexedThumbnailsFindTheNearSamePictureFirst() throws Exception{
		byte[] picture = thumb(Color.BLUE, Color.ORANGE, 1f);
		MovieFileEntity selected = file("selected", "Adult", picture);
		file("brighter", "Adult", thumb(Color.BLUE, Color.ORANGE, 1.05f));
		file("different", "Adult", thumb(Color.GREEN, Color.MAGENTA, 1f));
		file("other type", "Movie", picture);
		ImageCompareGalleryPart part = h.make(ImageCompareGalleryPart.class, "com.brametix.movie.partdescriptor.ImageComparePart");

		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(selected));
		assertTrue(part.getList().isEmpty()); // nothing indexed yet

		Dialogs.pressEach("Yes");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(ImageReIndexHandler.class, h.context), Execute.class, h.context);
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(selected));

		List<IndexEntity> hits = part.getList();
		assertEquals(List.of("/media/brighter.mp4", "/media/different.mp4"), hits.stream().map(IndexEntity::getFilePath).toList());
		assertTrue(hits.get(0).getRealScore() >= 90, "near-same: " + hits.get(0).getRealScore());
		assertTrue(hits.get(1).getRealScore() <= 20, "different: " + hits.get(1).getRealScore());
	}
}
